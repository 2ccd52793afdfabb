/*
 * Reads one bulk form submission and applies remote sync details to many resources at once. It
 * first reads every platform's form fields and derives default ports, prompts and landing server
 * ids. It then builds the resource list, taking the explicit RESOURCEID values when any are sent
 * and otherwise the resources of the chosen groups. For each resource it maps the OS type to a
 * sync type, calls the matching BulkSyncDetailsUtil update with that platform's fields, audits the
 * outcome and counts successes. The static bulkSyncStarted flag is raised while the loop runs, and
 * the reply message is picked from the success count and one special failure.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.remote.cisco.CiscoResourceDetails;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.BulkSyncDetailsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller for the bulk sync form; all work happens in processViewEvent, and the static flag
 * below is the only state kept beyond the request.
 */
public class BulkSyncDetails extends DefaultViewController implements WebConstants
{
	/**
	 * Static, so one flag is shared by every request and every instance of this controller; it is
	 * set true just before the resource loop and set back to false after the loop or in the catch
	 * block.
	 */
	public static boolean bulkSyncStarted = false;
	/**
	 * All parameter parsing runs before the try block, so a non-numeric port or landing server id
	 * throws a NumberFormatException out of this method instead of producing the failure message.
	 */
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception
    {
		// Linux form fields: the root account and the login account are both passed to the Linux
		// update, together with the remote mode read on the next lines.
		String rootaccount   = request.getParameter("rootaccount");
		String normalaccount = request.getParameter("normalaccount");
	    String adminaccount   = request.getParameter("adminaccount");//No I18N
		String remotemode = request.getParameter("remotemode");//No I18N
		String winAdminAccount = request.getParameter("windowsadminaccount");//No I18N
		String wdAdminAccont = request.getParameter("wdadminaccount");//No I18N
		// Holds the outcome of the current resource's update; it is reset to null at the start of
		// each loop pass, so a resource whose sync type has no branch is neither audited nor
		// counted.
		String result = "";//No I18N
	    
		// Feeds removeEnter below: it is true when the value is "on" and false when the box is
		// unchecked or absent.
		String removeEnterStr = request.getParameter("removeEnter");//No I18N
		/*
		 * If the removeEnter checkbox is unchecked, then this parameter is not even present in the request.
		 * The check is against "on", not against null, since if the check box is checked
		 * the corresponding parameter value would be "on".
		 */
		Boolean removeEnter = "on".equals(removeEnterStr);
	    long linux_sshTelnetPort = 0;
	    String linux_userPrompt = "";//No I18N
	    String linux_rootUserPrompt = "";//No I18N
	    linux_userPrompt = request.getParameter("linux_userprompt");//No I18N
        linux_rootUserPrompt = request.getParameter("linux_rootuserprompt");//No I18N
        String port = request.getParameter("linux_sshtelnetport");//No I18N
        // An explicit port wins; when the field is blank the port is 22 for ssh and 23 for any
        // other mode, e.g. an empty field with remotemode "telnet" gives 23.
        if(port != null && !(port.trim().equals("")))
        {
           linux_sshTelnetPort = Long.parseLong(port);
        }
        else
        {
            if(remotemode.equals("ssh"))//No I18N
                linux_sshTelnetPort = 22;
            else
                linux_sshTelnetPort = 23;
        }
	    String landingServerId = request.getParameter("linux_landingServer");//No I18N
	    // 0 means no landing server was picked; the loop associates a resource with a landing
	    // server only when this id is nonzero.
	    Long linux_landingServerId = 0L;
	    if(landingServerId != null && !"".equals(landingServerId)){//No I18N
	    	linux_landingServerId = Long.parseLong(landingServerId);
	    }
	    String authType = request.getParameter("authentication");//No I18N
	    String elevationType = request.getParameter("elevationType");//No I18N
	    if(authType != null && authType.equals("keyauth")){//No I18N
	    }
	    
	    String customCli_rootAccount = request.getParameter("CustomCli_rootaccount"); // No I18N
	    String customCli_userAccount = request.getParameter("CustomCli_normalaccount"); // No I18N
	    String customCli_remoteMode = request.getParameter("CustomCli_remotemode"); // No I18N

	    // The CustomCli fields mirror the Linux ones with their own prompts, port and landing
	    // server, and they go to the same Linux update method in the CustomCli branch. Because the
	    // mode check here is "ssh".equals(...), a missing mode gives port 23.
	    long customCli_sshTelnetPort = 0;
	    String customCli_userPrompt = ""; // No I18N
	    String customCli_rootUserPrompt = ""; // No I18N
	    customCli_userPrompt = request.getParameter("CustomCli_userprompt"); // No I18N
        customCli_rootUserPrompt = request.getParameter("CustomCli_rootuserprompt"); // No I18N
        port = request.getParameter("CustomCli_sshtelnetport"); // No I18N
        if(port != null && !("".equals(port.trim())))
        {
           customCli_sshTelnetPort = Long.parseLong(port);
        }
        else
        {
            if("ssh".equals(customCli_remoteMode))//No I18N
                customCli_sshTelnetPort = 22;
            else
                customCli_sshTelnetPort = 23;
        }
	    // Each platform reads its own landing server parameter into the shared landingServerId
	    // string before parsing it into its own id.
	    landingServerId = request.getParameter("CustomCli_landingServer");//No I18N
	    Long customCli_landingServerId = 0L;
	    if(landingServerId != null && !"".equals(landingServerId)){//No I18N
	    	customCli_landingServerId = Long.parseLong(landingServerId);
	    }
	    String customCli_authType = request.getParameter("CustomCli_authentication");//No I18N
	    String customCli_elevationType = request.getParameter("CustomCli_elevationType");//No I18N
	    
	    String mssql_auth = request.getParameter("mssql_auth");//No I18N
	    String mssql_instanceName = request.getParameter("mssql_instanceName");//No I18N
	    String mssql_port = request.getParameter("mssql_port");//No I18N
	    // An instance name sent with no port sets the port to "0"; for example, an instance name
	    // with an empty port field gives "0". Without an instance name the port is passed on
	    // exactly as sent, which may be null or blank.
	    if ((mssql_port == null || mssql_port.trim().equals("")) && (mssql_instanceName != null && !mssql_instanceName.trim().equals("")))
	    {
	    	mssql_port = "0";
	    }
	    String winAuthResName = request.getParameter("mssql_resName");//No I18N
	    String winAuthAccName = request.getParameter("winAuthUserName");//No I18N
	    String mssql_accounts = request.getParameter("mssql_accounts");//No I18N
	    
	    String connection_mode = request.getParameter("connection_mode");//No I18N
	    
	    // HP switch port: same rule as the Linux one, an explicit value first, otherwise 22 for
	    // ssh and 23 for any other mode.
	    String hpswitchmode  = request.getParameter("hpswitch_remotemode");//No I18N
	    String hpswitchPort = request.getParameter("hpswitch_sshtelnetport");//No I18N
	    long hpswitch_sshTelnetPort = 0;
	    if(hpswitchPort != null && !(hpswitchPort.trim().equals("")))
	    {
	    	hpswitch_sshTelnetPort = Long.parseLong(hpswitchPort);
	    }
	    else
	    {
	    	if(hpswitchmode.equals("ssh"))//No I18N
	    		hpswitch_sshTelnetPort = 22;
	    	else
	    		hpswitch_sshTelnetPort = 23;
	    }
	    landingServerId = request.getParameter("hpswitch_landingServer");//No I18N
	    Long hpswitch_landingServerId = 0L;
	    if(landingServerId != null && !"".equals(landingServerId)){//No I18N
	    	hpswitch_landingServerId = Long.parseLong(landingServerId);
	    }
	    // Manager account and mode, the enable and config prompts and the startup config value are
	    // passed unchanged to the HP ProCurve update.
	    String  hpmanageracc = request.getParameter("hpmanager");//No I18N
	    String hpmanagermode = request.getParameter("hpmanager_umode");//No I18N
	    String hpenableprompt = request.getParameter("hpswitch_enable_prompt");//No I18N
	    String hpconfigprompt = request.getParameter("hpswitch_config_prompt");//No I18N
	    String hpstartup = request.getParameter("hpswitch_startup_config");//No I18N
	    
	    
	    // NetScreen port and landing server follow the same defaults as the HP switch fields
	    // above.
	    String nsswitchmode  = request.getParameter("nsswitch_remotemode");//No I18N
	    String nsswitchPort = request.getParameter("nsswitch_sshtelnetport");//No I18N
	    long nsswitch_sshTelnetPort = 0;
	    if(nsswitchPort != null && !(nsswitchPort.trim().equals("")))
	    {
	    	nsswitch_sshTelnetPort = Long.parseLong(nsswitchPort);
	    }
	    else
	    {
	    	if(nsswitchmode.equals("ssh"))//No I18N
	    		nsswitch_sshTelnetPort = 22;
	    	else
	    		nsswitch_sshTelnetPort = 23;
	    }
	    landingServerId = request.getParameter("nsswitch_landingServer");//No I18N
	    Long nsswitch_landingServerId = 0L;
	    if(landingServerId != null && !"".equals(landingServerId)){//No I18N
	    	nsswitch_landingServerId = Long.parseLong(landingServerId);
	    }
	    String  nsmanageracc = request.getParameter("nsmanager");//No I18N
	    String nsmanagermode = request.getParameter("nsmanager_umode");//No I18N
	    String nsenableprompt = request.getParameter("nsswitch_enable_prompt");//No I18N
	    
		// Database, WebLogic and LDAP fields are kept as raw strings; no port default is applied
		// to them here.
		String mysql_port = request.getParameter("mysql_port");//No I18N
		String mysql_accounts = request.getParameter("mysql_accounts");//No I18N
		String mysql_connection_mode = request.getParameter("mysql_connection_mode");//No I18N
		
		String pgsql_port = request.getParameter("pgsql_port");//No I18N
		String pgsql_accounts = request.getParameter("pgsql_accounts");//No I18N
		String pgsql_connection_mode = request.getParameter("pgsql_connection_mode");//No I18N
		
		String weblogic_port = request.getParameter("weblogic_port");//No I18N
		String weblogic_accounts = request.getParameter("weblogic_accounts");//No I18N
		String weblogic_connection_mode = request.getParameter("weblogic_connection_mode");//No I18N
		
		String sybase_port = request.getParameter("sybase_port");//No I18N
		String sybase_accounts = request.getParameter("sybase_accounts");//No I18N
		String sybase_connection_mode = request.getParameter("sybase_connection_mode");//No I18N
		String oracle_port = request.getParameter("oracle_port");//No I18N
		String oracle_accounts = request.getParameter("oracle_accounts");//No I18N
		String oracle_connection_mode = request.getParameter("oracle_connection_mode");//No I18N
		String oracle_sid = request.getParameter("oracle_sid");//No I18N
		// The two AWS key fields come from AccName1 and AccName2; a value of "0" in either one
		// makes the awsiam branch skip its update.
		String awsAccesskey = request.getParameter("AccName1");//No I18N
		String awsSecretkey = request.getParameter("AccName2");//No I18N
		String ldapType = request.getParameter("ldapType");//No I18N
		String ldapPort =request.getParameter("ldap_port");//No I18N
		String ldap_accounts =request.getParameter("ldap_accounts");//No I18N
		String ldap_connection_mode =request.getParameter("ldap_connection_mode");//No I18N
		
		String hpiloRemoteMode = request.getParameter("hpilo_remotemode");//No I18N
		String hpilo_sshTelnetPort = request.getParameter("hpilo_sshtelnetport");//No I18N
		long hpiloPort = 0;
		if(hpilo_sshTelnetPort != null && !(hpilo_sshTelnetPort.trim().equals("")))
	    {
			hpiloPort = Long.parseLong(hpilo_sshTelnetPort);
	    }
	    else
	    {
	    	if(hpiloRemoteMode.equals("ssh"))//No I18N
	    		hpiloPort = 22;
	    	else
	    		hpiloPort = 23;
	    }
		// iLO landing server id, 0 when none was chosen.
		landingServerId = request.getParameter("hpilo_landingServer");//No I18N
		Long hpilo_landingServerId = 0L;
		if(landingServerId != null && !"".equals(landingServerId)){//No I18N
			hpilo_landingServerId = Long.parseLong(landingServerId);
		}
		String hpiloAdminAccount = request.getParameter("hpilo_admin_user");//No I18N
		String hpiloUserPrompt = request.getParameter("hpilo_user_prompt");//No I18N
		
		// ESXi port: same defaults as the Linux one, and because of the "ssh".equals(...) form a
		// missing mode gives 23.
		long esxi_sshTelnetPort = 0;
		String esxi_remoteMode = request.getParameter("esxi_remotemode");//No I18N
		
		String esxi_authType = request.getParameter("esxi_authentication");//No I18N
	    String esxi_elevationType = request.getParameter("esxi_elevationType");//No I18N
		
		String esxi_userPrompt = request.getParameter("esxi_userprompt");//No I18N
        String esxi_rootUserPrompt = request.getParameter("esxi_rootuserprompt");//No I18N
        
        // An empty prompt becomes "$" for the user and "#" for root, e.g. an empty root prompt
        // field gives "#". A missing prompt (null) stays null and is passed through as is.
        if(esxi_userPrompt!=null && esxi_userPrompt.equals(""))//No I18N
        {
          esxi_userPrompt = "$";//No I18N
        }
        if(esxi_rootUserPrompt!=null && esxi_rootUserPrompt.equals(""))//No I18N
        {
          esxi_rootUserPrompt = "#";//No I18N
        }
        
        String esxi_port = request.getParameter("esxi_sshtelnetport");//No I18N
        if(esxi_port != null && !(esxi_port.trim().equals("")))
        {
        	esxi_sshTelnetPort = Long.parseLong(esxi_port);
        }
        else
        {
          if("ssh".equals(esxi_remoteMode))//No I18N
            esxi_sshTelnetPort = 22;
          else
              esxi_sshTelnetPort = 23;
        }
		  
		landingServerId = request.getParameter("esxi_landingServer");
		Long esxi_landingServerId = 0L;
		if(landingServerId != null && !"".equals(landingServerId)){//No I18N
			esxi_landingServerId = Long.parseLong(landingServerId);
		}
	    
	    String esxi_userAccount = request.getParameter("esxi_normalaccount");//No I18N
        String esxi_rootAccount = request.getParameter("esxi_rootaccount");//No I18N
        String esxi_keyFileName = "";//No I18N

        // The logged-in user's id, used to expand the selected groups into resources and when
        // associating landing servers.
        Long userId = PersistenceHandler.getUserId(request);

        String gAppsAdmin = request.getParameter("gapps_admin_user");//No I18N
        String azureAppAccNameId = request.getParameter("AzureAppAccName1");//No I18N
        // "0" marks that no Azure app account was chosen and becomes null; the Salesforce id and
        // secret below follow the same rule.
        if("0".equals(azureAppAccNameId)){
        	azureAppAccNameId = null;
        }
        String rackspaceAdmin = request.getParameter("rackspace_admin_user");//No I18N
        String salesForceClientId = request.getParameter("SFAccName1");//No I18N
        String salesForceClientSecret = request.getParameter("SFAccName2");//No I18N
        if("0".equals(salesForceClientId)){
        	salesForceClientId = null;
        }
        if("0".equals(salesForceClientSecret)){
        	salesForceClientSecret = null;
        }
        String sapAdminAccount = request.getParameter("sapAdminAccount");//No I18N
        String sap_system_number = request.getParameter("sap_system_number");//No I18N
        // Cisco details are read from the request once, and the same object is passed for every
        // ciscoios resource.
        CiscoResourceDetails cRd = null;
		cRd = new CiscoResourceDetails(request);
		landingServerId = request.getParameter("cisco_landingServer");//No I18N
		Long cisco_landingServerId = 0L;
		if(landingServerId != null && !"".equals(landingServerId)){//No I18N
			cisco_landingServerId = Long.parseLong(landingServerId);
		}
		String rabbitmq_accounts = request.getParameter("rabbitmq_accounts");//No I18N
        String resId[] = AuthorizationUtil.getParameterValues(request, "RESOURCEID"); //No I18N
        String groupId[] = AuthorizationUtil.getParameterValues(request, "GROUPID"); //No I18N
        // Resources of the selected groups for this user; when any RESOURCEID values are sent,
        // this list is replaced by them inside the try, so the groups only apply when no single
        // resource is picked.
        ArrayList resourceIdList = BulkSyncDetailsUtil.getResourceIdList(userId, groupId);
        int count = 0;
        
        String message = "";//No I18N
        // Set when any resource fails with the root-and-remote-account message; that message then
        // replaces the summary sent back.
        boolean isSameRoot_RemoteAcc = false;
        try{
        	BulkSyncDetails.bulkSyncStarted = true;
        // With no explicit ids and no group resources the loop is skipped; the success message is
        // still set below, then replaced by the no-matching message because count stays 0.
        if(resId != null || !resourceIdList.isEmpty()){
        	String loginUser = PasstrixliteUtil.getUserName(request);
			String ipAddress = ClientUtil.getRemoteHost(request);
			// Default sync mode, kept unless one of the auth and elevation pairs below matches;
			// the single value is shared by every linux, esxi and CustomCli resource in the
			// request.
			Long syncMode = new Long(200);
			// 600 is chosen when either the Linux or the CustomCli form pairs passauth with sudo.
			// 700, 800 and 900 likewise need either form to match, otherwise 200 stays. One value is used
			// for every linux, esxi and CustomCli resource.
			if((authType != null && elevationType != null) || (customCli_authType != null && customCli_elevationType != null)){
				// The tests run in order, so if the Linux form sends passauth with su and the
				// CustomCli form sends passauth with sudo, the first test matches and 600 wins
				// over 700.
				if(("passauth".equals(authType) && "sudo".equals(elevationType)) || ("passauth".equals(customCli_authType) && "sudo".equals(customCli_elevationType))){
					syncMode = new Long(600);
				}else if(("passauth".equals(authType) && "su".equals(elevationType)) || ("passauth".equals(customCli_authType) && "su".equals(customCli_elevationType))){
					syncMode = new Long(700);
				}else if(("keyauth".equals(authType) && "sudo".equals(elevationType)) || ("keyauth".equals(customCli_authType) && "sudo".equals(customCli_elevationType))){
					syncMode = new Long(800);
				}else if(("keyauth".equals(authType) && "su".equals(elevationType)) || ("keyauth".equals(customCli_authType) && "su".equals(customCli_elevationType))){
					syncMode = new Long(900);
				}
			}
			// Explicit resource ids override the group list; each one is parsed with new Long, so
			// a non-numeric id throws inside the try and ends with the failure message.
			if(resId != null)
			{
				resourceIdList = new ArrayList();
				for(int i=0;i<resId.length;i++){
					Long resourceId = new Long(resId[i]);
					resourceIdList.add(resourceId);
				}
			}
				int totalRes = resourceIdList.size();
				for(int k=0;k<totalRes;k++){
					result = null;
					Long resourceId = (Long)resourceIdList.get(k);
					String resourceName = PersistenceHandler.getResourceName(resourceId);
					String osType = PersistenceHandler.getOSType(resourceId);
					// The OS type is mapped to a sync type, which picks at most one branch below;
					// a type with no branch leaves result null.
					String syncType = ResourceUtils.getSyncType(osType);
					if(syncType != null && syncType.equals("windows"))
					{
						// A domain account is used only when isWinLocal is not "true", a domain
						// resource other than the "[-Select-]" placeholder is chosen and an
						// account name is sent. Otherwise the local admin account from
						// windowsadminaccount is applied.
						boolean islocalAccount = "true".equals(request.getParameter("isWinLocal"));//No I18N
						String wdResourceId = request.getParameter("winwd_resName");//No I18N
						String wdAccountName = request.getParameter("winwdAccountName");//No I18N
						if(!islocalAccount && !"[-Select-]".equals(wdResourceId) && wdAccountName!=null)
						{
							result = BulkSyncDetailsUtil.updateWindowsDomainSyncDetails(resourceId,Long.valueOf(Long.parseLong(wdResourceId)), wdAccountName, true);
						}
						else
						{
							result = BulkSyncDetailsUtil.updateWindowsSyncDetails(resourceId, winAdminAccount);
						}
					}
					else if(syncType != null && syncType.equals("windowsdomain"))//No I18N
					{
						// The admin account is applied first; when a domain resource is selected,
						// a second update runs and its result replaces the first, so only that
						// second outcome is audited and counted.
						result = BulkSyncDetailsUtil.updateWindowsSyncDetails(resourceId, wdAdminAccont);
						String wdResourceId = request.getParameter("wd_resName");//No I18N
						String wdAccountName = request.getParameter("wdAccountName");//No I18N
						if(!"[-Select-]".equals(wdResourceId))
						{
							result = BulkSyncDetailsUtil.updateWindowsDomainSyncDetails(resourceId,Long.valueOf(Long.parseLong(wdResourceId)), wdAccountName);
						}
					}
					else if(syncType != null && syncType.equals("linux")){//No I18N
						// resourceIdentifier "1" means the remote login uses a domain account. The
						// "[-Select-]" placeholder turns into a null resource id, and without the
						// flag both domain values stay null.
						boolean isWDAccount = "1".equals(request.getParameter("resourceIdentifier"));//No I18N
						String wdUserAccount = null;
						String wdResourceId = null;
						if(isWDAccount)
						{
							wdResourceId = request.getParameter("ResourceName");//No I18N
							wdUserAccount = request.getParameter("wdUserAccount");//No I18N
							if("[-Select-]".equals(wdResourceId))
							{
								wdResourceId = null;
							}
						}
						result = BulkSyncDetailsUtil.updateLinuxSyncDetails(resourceId, normalaccount, rootaccount, authType, elevationType, remotemode, syncMode, linux_sshTelnetPort,linux_userPrompt,linux_rootUserPrompt,wdResourceId,wdUserAccount, removeEnter);
						// The landing server association runs after the update whatever its
						// result, and only when a landing server was chosen.
						if(linux_landingServerId != 0){
							LandingServerUtils.associateResources(resourceId, linux_landingServerId, userId);
						}
					}
					else if(syncType != null && syncType.equals("mssql")){//No I18N
						// Receives the port already set to "0" when only an instance name was
						// given.
						result = BulkSyncDetailsUtil.updateMSSQLSyncDetails(resourceId, mssql_auth, mssql_instanceName, mssql_port, mssql_accounts, winAuthResName, winAuthAccName, connection_mode);
					}
					else if(syncType != null && syncType.equals("ciscoios")){//No I18N
						result = BulkSyncDetailsUtil.updateCiscoIOSSyncDetails(resourceId, cRd, removeEnter);
						if(cisco_landingServerId != 0){
							LandingServerUtils.associateResources(resourceId, cisco_landingServerId, userId);
						}
					}

					else if(syncType != null && syncType.equals("hpprocurve")){//No I18N
						// The port passed here is the one derived above; the mode, manager account
						// and prompts come straight from the form.
						result = BulkSyncDetailsUtil.updateHPProCurveSyncDetails(resourceId, hpswitchmode, hpmanageracc, hpmanagermode, hpenableprompt, hpconfigprompt, hpstartup, hpswitch_sshTelnetPort, removeEnter);
						if(hpswitch_landingServerId != 0){
							LandingServerUtils.associateResources(resourceId, hpswitch_landingServerId, userId);
						}
					}

					else if(syncType != null && syncType.equals("netscreen")){//No I18N
						result = BulkSyncDetailsUtil.updateNetScreenSyncDetails(resourceId, nsswitchmode, nsmanageracc, nsmanagermode, nsenableprompt, nsswitch_sshTelnetPort, removeEnter);
						if(nsswitch_landingServerId != 0){
							LandingServerUtils.associateResources(resourceId, nsswitch_landingServerId, userId);
						}
					}

					else if(syncType != null && syncType.equals("mysql")){//No I18N
						result = BulkSyncDetailsUtil.updateMySQLSyncDetails(resourceId, mysql_port, mysql_accounts, mysql_connection_mode);
					}
					else if(syncType != null && syncType.equals("postgresql")){//No I18N
						result = BulkSyncDetailsUtil.updatePostgreSQLSyncDetails(resourceId, pgsql_port, pgsql_accounts, pgsql_connection_mode);
					}
					else if(syncType != null && "weblogic".equals(syncType)){//No I18N
						result = BulkSyncDetailsUtil.updateWebLogicSyncDetails(resourceId, weblogic_port, weblogic_accounts, weblogic_connection_mode);
					}
					else if(syncType != null && syncType.equals("sybase")){//No I18N
						result = BulkSyncDetailsUtil.updateSybaseSyncDetails(resourceId, sybase_port, sybase_accounts, sybase_connection_mode);
					}
					else if(syncType != null && syncType.equals("oracle")){//No I18N
						result = BulkSyncDetailsUtil.updateOracleSyncDetails(resourceId, oracle_port, oracle_accounts, oracle_connection_mode,oracle_sid);
					}
					else if(syncType != null && syncType.equals("awsiam")){//No I18N
					    // When either AWS field is "0", no update runs, result stays null and the
					    // resource is neither audited nor counted.
					    if(!"0".equals(awsAccesskey) && !"0".equals(awsSecretkey)){
						result = BulkSyncDetailsUtil.updateAwsSyncDetails(resourceId, awsAccesskey, awsSecretkey);
						}
					}
					else if(syncType != null && syncType.toUpperCase().equals("ORACLEID")){//No I18N
						result = BulkSyncDetailsUtil.updateLdapServerSyncDetails(resourceId,ldapPort,ldap_accounts,ldap_connection_mode, ldapType);
					}
					else if(syncType != null && syncType.equals("hpilo")){//No I18N
					    result = BulkSyncDetailsUtil.updateHPIloSyncDetails(resourceId,hpilo_sshTelnetPort,hpiloUserPrompt,hpiloAdminAccount,hpiloRemoteMode, removeEnter);
					    if(hpilo_landingServerId != 0)
						{
						    // As in the other remote-login branches, the association happens
						    // whatever the update returned.
						    LandingServerUtils.associateResources(resourceId, hpilo_landingServerId, userId);
						}
					}
					else if(syncType != null && syncType.equals("esxi")){//No I18N
						// In api mode the root account also serves as the user account. The
						// reassignment persists across loop passes, and the mode is the same for
						// every pass.
						if("api".equals(esxi_remoteMode)){//No I18N
							esxi_userAccount = esxi_rootAccount;
						}
					  // ESXi reuses the Linux update with no domain account and the shared
					  // syncMode derived above.
					  result = BulkSyncDetailsUtil.updateLinuxSyncDetails(resourceId, esxi_userAccount, esxi_rootAccount, esxi_authType, esxi_elevationType, esxi_remoteMode, syncMode, esxi_sshTelnetPort,esxi_userPrompt,esxi_rootUserPrompt,null,null,removeEnter);
					  if(esxi_landingServerId != 0)
					  {
						  LandingServerUtils.associateResources(resourceId, esxi_landingServerId, userId);
					  }          
					}

					else if(syncType != null && syncType.equals("gapps")){//No I18N
						result = BulkSyncDetailsUtil.updateGAppsSyncDetails(resourceId, gAppsAdmin);
					}
					else if(syncType != null && syncType.equals("office365")){
						// The second argument is passed as null; only the Azure app account id
						// from the form is supplied.
						result = BulkSyncDetailsUtil.updateOffice365SyncDetails(resourceId, null, azureAppAccNameId);
					}
					else if(syncType != null && syncType.equals("rackspace")){//No I18N
						// Rackspace reuses the GApps update method, passing the rackspace admin
						// account.
						result = BulkSyncDetailsUtil.updateGAppsSyncDetails(resourceId, rackspaceAdmin);
					}
					else if(syncType != null && syncType.equals("salesforce")){//No I18N
						result = BulkSyncDetailsUtil.updateSalesforceSyncDetails(resourceId, salesForceClientId, salesForceClientSecret);					
					}
					else if(syncType != null && "CustomCli".equals(syncType)){// No I18N
					  // CustomCli also reuses the Linux update, with its own fields and no domain
					  // account.
					  result = BulkSyncDetailsUtil.updateLinuxSyncDetails(resourceId, customCli_userAccount, customCli_rootAccount, customCli_authType, customCli_elevationType, customCli_remoteMode, syncMode, customCli_sshTelnetPort,customCli_userPrompt,customCli_rootUserPrompt,null,null,removeEnter);
					  if(customCli_landingServerId != 0){
						  LandingServerUtils.associateResources(resourceId, customCli_landingServerId, userId);
					  }
					}
					else if(syncType != null && "rabbitmq".equals(syncType)){//No I18N
						result = BulkSyncDetailsUtil.updateRabbitMQSyncDetails(resourceId, rabbitmq_accounts);
					}
					else if(syncType != null && "SAP".equals(syncType.toUpperCase())){//No I18N
                     result = BulkSyncDetailsUtil.updateSAPSyncDetails(resourceId, sapAdminAccount, sap_system_number);                
                    }
					// Only the exact string "SUCCESS" counts as a success and is audited as one.
					// Any other non-null result is audited as a failure, with the result text as
					// the reason.
					if(result!=null&& result.equals("SUCCESS"))
					{
						PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.remoteSyncDetailsUpdateSuccess, I18NUtil.getMsg("java.AddAccountAction.NA"));
						count++;
					}
					else if(result!=null)
					{
						// The result is compared with the localized root-and-remote-account text
						// to detect that one failure.
						if(I18NUserUtil.getMsg("jsp.resources.CreateResource.Root_and_remote_login_accounts_for_UNIX_Linux_resources").equals(result)) {
							isSameRoot_RemoteAcc = true;
						}
						PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.remoteSyncDetailsUpdateFailed, result);
					}
				}
			}
			// Set even when no resource was processed; the checks after the catch may replace it.
			message = I18NUserUtil.getMsg("java.BulkSyncDetails.Password_reset_details_configured_for");
			BulkSyncDetails.bulkSyncStarted = false;
        }
        catch(Exception e)
        {
            // Any exception stops the remaining resources while the successes already counted
            // stay. The flag is cleared here because the reset at the end of the try is skipped.
            e.printStackTrace();
            BulkSyncDetails.bulkSyncStarted = false;
            message = I18NUserUtil.getMsg("acl.filter.failure");
        }
        
        // The root-and-remote-account failure takes precedence, then a zero count, otherwise the
        // message from the try or catch stays. Example: with three resources, two returning
        // "SUCCESS" give count 2 and keep the configured message; an exception on the first
        // resource leaves count 0, so the failure message is replaced by the no-matching one.
        if(isSameRoot_RemoteAcc) {
        	message = I18NUserUtil.getMsg("jsp.resources.CreateResource.Root_and_remote_login_accounts_for_UNIX_Linux_resources");
		}
        else if(count == 0)
        {
            message = I18NUserUtil.getMsg("java.BulkSyncDetails.No_matching_resources_found_Please");
        }
        return WebViewAPI.sendResponse(request, response, true, message, null);
    }
}
