/*
 * Prepares a browser SSH session for a resource and account, optionally routed through an
 * Application Gateway. It first rejects the request when the mapped gateway is unreachable,
 * disabled or of an unsupported version, then applies access-control and command-control checks
 * unless the user supplied their own password. It then creates an audit record, collects the
 * connection details, any command list and advanced SSH settings into one map, derives a unique
 * connect key from that whole map, and stores the map as "SSHMap". Every rejection or failure sets
 * an "ERROR" attribute, includes /SqlPasswordsError.cc and returns.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.client.util.SessionTracker;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 *
 *
 * Description:This class prepares an html5 SSH session: it checks the user's access to the account,
 *                  stores the session details in the "SSHMap" session attribute and includes /jsp/admin/ssh.jsp.
 **/
public class SparkSSHAction extends Action{

    @Override
    public void execute(ActionContext ctx , HttpServletRequest request , HttpServletResponse response) throws Exception{
        // A raw map that collects every value the SSH page needs; it is turned into JSON for the
        // connect key and is also stored in the session.
        Map respMap = new HashMap();
        // Tells the browser not to cache the response.
        response.setHeader("Cache-Control", "no-cache");
        String resourceId = request.getParameter("resourceId");
        String accountId = request.getParameter("accountId");
        // The current login name; on the custom-login path it is later replaced by the "username"
        // parameter.
        String userName = PasstrixliteUtil.getLoginName();
        Long userId = PersistenceHandler.getUserId( userName );
        // resourceId is parsed here, outside any try block, so a missing or non-numeric value
        // throws out of execute.
        String dnsName = ResourceUtils.getDNSName(new Long(resourceId));
		String loggedInUserPassword = request.getParameter( "password" );
		String loggedInUserName = request.getParameter( "username" );
        long agServerId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(new Long(resourceId));
        // A gateway id of 0 means no gateway is mapped. The gateway is used only when one is
        // mapped and that server is marked for connections.
        boolean isAGMappedForResource = (agServerId != 0)?true:false;
        boolean isConnectionViaAG = isAGMappedForResource ? AppGatewayMappingUtils.isServerUsedForConnection(agServerId) : false;
        // The three gateway checks run in order (socket connected, gateway not disabled,
        // PSM-capable version). The first one that fails sets its own flag attribute and error
        // message and stops the request.
        if (isConnectionViaAG)
        {
            respMap.put("gatewayId", String.valueOf(agServerId));
            boolean isSocketOpen = AppGatewayServerUtils.isPSMSocketConnected(agServerId);
            if (!isSocketOpen)
            {
                Logger.getLogger(RDPAction.class.getName()).log(Level.FINE, "RDPAction.java -> Application Gateway Server unreachable");
                request.setAttribute("isAGDown", true);
                request.setAttribute("ERROR",I18NUserUtil.getMsg("jsp.remote_connection_failed.ag_down",new String[] {"SSH"}));
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                return;
            }
            boolean isGatewayDisabled = AppGatewayServerUtils.isGatewayDisabled(Long.valueOf(resourceId));
            if(isGatewayDisabled) {
            	request.setAttribute("isAGDisabled", true);
                request.setAttribute("ERROR",I18NUserUtil.getMsg("jsp.sessions.ag_disabled"));
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                return;
            }
            boolean isPSMAllowedInAG = AppGatewayMappingUtils.isPSMSupportedVersion(agServerId);
            if (!isPSMAllowedInAG)
            {
                request.setAttribute("isAGVersionUnSupported", true);
                request.setAttribute("ERROR",I18NUserUtil.getMsg("jsp.remote_connection.version_incompatible"));
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                return;
            }
        }

        // With no user-supplied password the account id is parsed, so a missing accountId throws
        // NumberFormatException here. With a password present, -1 is passed, so no
        // account-specific commands are looked up.
        Long accIdForCmdControl = -1L;
        if((loggedInUserPassword==null || loggedInUserPassword.isEmpty() )){
            accIdForCmdControl=Long.parseLong(accountId);
        }

        JSONObject commandControlObj = AMPConnector.ampAccess.getCommandsForHandshakeParam(accIdForCmdControl, new Long(resourceId), userName);
        boolean isCommandControlUser = PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("CommandControlUser").roleName);
        // True only when the user lacks the CommandControlUser feature role and the handshake data
        // has a COMMANDS entry equal to an empty string. For example, such a user with COMMANDS ""
        // is blocked, while a CommandControlUser never is.
        boolean isCommandControlConfigured=!isCommandControlUser && commandControlObj != null && commandControlObj.has("COMMANDS") && commandControlObj.getString("COMMANDS").isEmpty();

		// An empty or null DNS name skips every check and goes straight to the "connect without
		// DNS" error at the end.
		if( ( dnsName != null ) && !"".equals( dnsName ) ){
            boolean isAccessAllowed = false;
            String accountName = null;
            // The default denial message; it is kept only when no more specific reason below
            // matches.
            String message = I18NUserUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized",userName);
            // The account checks form an if-else chain, so only the first matching reason sets the
            // message, and access is granted only when none of them match.
            if(accountId != null && !"-1".equals(accountId)){  
                Long passwdId = PersistenceHandler.getPasswordId(new Long(accountId));
                accountName = PMPUtils.getAccountName(new Long(accountId));
                Long resIdFromAccId = ResourceUtils.getResourceIdFromAccountId(new Long(accountId));
                String res_syncType = PersistenceHandler.getSyncType(Long.valueOf(resourceId));

                int status = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
                if(status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber){
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
                }    
                else if(status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber){
                message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
                }
                else if(status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber){
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
                }	
                else if(status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber){
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
                }
                else if(isCommandControlConfigured){
                    message = I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
                }    
                else if (resIdFromAccId.equals(new Long(resourceId)) && "windows".equals(res_syncType) && !PMPUtils.allowWinLocalAccSession(userId, Long.valueOf(resourceId))) {
                    Logger.getLogger(RDPAction.class.getName()).log(Level.SEVERE, "SparkSSHAction.java -> Local account login disabled for user");
                    message = I18NUserUtil.getMsg("java.auto_logon.User_attempted_to_login_with_local_acc_when_disabled");
                }
                else{
                    isAccessAllowed = true;
                }
            }
            else if(isCommandControlConfigured){ //commands configured for the resource 
                message = I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
            }
            // Denial is enforced only when command control is configured or no password was
            // supplied. With a password and no command control, the request goes on to the
            // logged-in-credential path even though isAccessAllowed is false.
            if(!isAccessAllowed && (isCommandControlConfigured || loggedInUserPassword==null || "".equals(loggedInUserPassword))){
                request.setAttribute("isNotSQL",true);
                request.setAttribute("ERROR", message );
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                return;
            }

            try {
                boolean isLoggedInUser = false;
                String accountname=null;
				String domainname=null;
				if( !"".equals( loggedInUserPassword ) && loggedInUserPassword != null){
                    // When the system property is "true", the logged-in path throws; the catch
                    // below turns this into the generic "try again later" error.
                    boolean isLoggedInAuthDisabled = "true".equals(PasstrixliteUtil.getSystemProperty( "session.disable_logged_in_account" , "false" ));
                    if(isLoggedInAuthDisabled)
                    {
                        throw new Exception("Logged in user authentication is disabled");
                    }
                    isLoggedInUser = true;
					// Boolean.valueOf on a missing property gives false, so domain names are kept
					// by default.
					boolean isSkipDomainName = Boolean.valueOf( PasstrixliteUtil.getSystemProperty( "ssh.skipDomainName" ) ).booleanValue();
                    boolean isCustomLoginNameAllowed = PMPUtils.isCustomLoginAllowedForUser(userId);
                    // With custom login allowed, the typed username becomes the account name and
                    // the domain is blank, although the backslash handling below can still split
                    // it.
                    if(isCustomLoginNameAllowed){
						userName=loggedInUserName;
						accountname=userName;
						domainname="";
					}
					// The split happens at the first backslash. For "CORP\\admin", skip mode gives
					// account "admin" and domain "", while normal mode gives "admin" and "CORP".
					// Without a backslash, skip mode keeps the whole name (indexOf -1 + 1 = 0),
					// while normal mode leaves accountname as it was, which is null unless custom
					// login set it.
					if (isSkipDomainName) {
						accountname = userName.substring( userName.indexOf( "\\" ) + 1 ,userName.length());
						domainname = "";
					} else if(userName.contains("\\")){
						accountname = userName.substring( userName.indexOf( "\\" ) + 1 ,userName.length());
						domainname = userName.substring( 0 , userName.indexOf( "\\" ));
					}
					respMap.put("accountId", "-1");
					// Setting accountId to "-1" makes the advanced-settings lookup below skip this
					// session.
					accountId="-1";
					// The audit record gets the typed login name only in custom-login mode;
					// otherwise it gets null.
					accountName = isCustomLoginNameAllowed?loggedInUserName:null;
				} else{
					
					respMap.put("accountId", request.getParameter("accountId"));
				}
                Object auditObj=null;
                // Both audit calls return a DataObject whose audit-table row supplies AUDITID.
                // Only the direct (non-gateway) path also adds the last access time in
                // milliseconds, the resource name and the DNS name.
                if(isConnectionViaAG) {
                    auditObj = RecordingAutoLogonUtil.getAuditId(request,userId.longValue(),PasstrixliteUtil.getLoginName(),dnsName,accountName,isLoggedInUser,agServerId);
                    DataObject dataObject = (DataObject)auditObj;
                    Row row = dataObject.getRow(MSPUtil.getAuditTableName());
                    respMap.put("auditId", String.valueOf(row.get("AUDITID")));
                }
                else {
                    auditObj = RecordingAutoLogonUtil.getAuditId(request,userId.longValue(),PasstrixliteUtil.getLoginName(),dnsName,accountName,isLoggedInUser);
                    DataObject dataObject = (DataObject)auditObj;
                    Row row = dataObject.getRow(MSPUtil.getAuditTableName());
                    respMap.put("auditId", String.valueOf(row.get("AUDITID")));
                    Long lastAccessedTime = ((Timestamp)row.get("LASTACCESSEDTIME")).getTime();
                    respMap.put("lastAccessedTime", lastAccessedTime);                    
                    respMap.put("resourceName", row.get("RESOURCENAME"));
                    respMap.put("dnsName",dnsName);
                }
                respMap.put("resourceId", request.getParameter("resourceId"));
                // The organization agent key and the thread-local client, organization-filter and
                // MSP-admin flags are copied so the session carries the caller's context.
                respMap.put("orgId", OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
                respMap.put("isClientCall", PMPThreadLocal.getIsClientCall());
                respMap.put("skipOrganizationFilter", PMPThreadLocal.getSkipOrganizationFilter());
                respMap.put("isMSPAdmin", PMPThreadLocal.getIsMSPAdmin());
				respMap.put("password" , loggedInUserPassword);
				respMap.put("accountname" , accountname);
				respMap.put("domainname" , domainname);
				String ipAddress = ClientUtil.getRemoteHost( request );
				respMap.put( "ipAddress" , ipAddress );
				respMap.put( "operatedBy" , userId.toString() );
                // The SSO session id read from the filter's cookie thread-local is registered
                // under the audit id in RDPAction's shared map and is also placed in this map.
                String sessionIdFromSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
                RDPAction.sessionIdFromSSOMap.put(respMap.get("auditId"), sessionIdFromSSO);
                respMap.put("sessionIdFromSSO", sessionIdFromSSO);
                if(commandControlObj!= null && commandControlObj.has("COMMANDS")){
                    respMap.put("cmdList", commandControlObj.get("COMMANDS"));
                }

                if(PasstrixliteUtil.getSessionDataTypeAttribute(request, "APP_NAME") !=null){
                    String appName = PasstrixliteUtil.getSessionDataTypeAttribute(request, "APP_NAME").toString();
                        respMap.put("APP_NAME", appName);
                }

                if (request.getParameter("SESSION_LINK_ID") != null)
                {
                    String sessionLinkId = request.getParameter("SESSION_LINK_ID");
                    respMap.put("SESSION_LINK_ID", sessionLinkId);
                }

                respMap.put("protocol", "SSH");
                // Advanced SSH settings are attached only for a real account. Each value is copied
                // as a string, and "server_bpp" is left out when the edition is PMP-only.
                if(!"-1".equals(accountId)){
                    Long accid=Long.parseLong(accountId);
                    JSONObject jsonObject = AMPConnector.ampAccess.getConnectionAdvSettingsJSON(Long.valueOf(Long.parseLong(resourceId)), accid, "ssh");
                    Iterator<String> keys = jsonObject.keys();
                    JSONObject advanceSettingsMap = new JSONObject();
                    while(keys.hasNext()){
                        String key = keys.next();
                        if(FeatureEditionMapper.isPMPOnly() && "server_bpp".equalsIgnoreCase(key))
                        {
                            continue;
                        }
                        advanceSettingsMap.put(key, jsonObject.getString(key));
                    }
                    respMap.put("advanceSettingsMap", advanceSettingsMap);
                }

                // The key is generated from the JSON of the whole map, so it must come after every
                // other entry; only afterwards is it added to the map itself.
                String PMPRDPIDENTIFIER = SessionTracker.generateUniqueRDPConnectKey(new JSONObject(respMap));
                respMap.put("PMPRDPIDENTIFIER", PMPRDPIDENTIFIER);
                // The map is stored under "SSHMap" before ssh.jsp is included.
                PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "SSHMap", respMap);
                HttpUtil.include("/jsp/admin/ssh.jsp", request, response);
            } catch ( Exception ex ) {
                // Any failure after the access checks, including the disabled logged-in
                // authentication, is logged here and shown as the same generic SSH failure
                // message.
                Logger.getLogger( SparkSSHAction.class.getName() ).log( Level.SEVERE , ex.getMessage() , ex );
                request.setAttribute("isNotSQL",true);
			request.setAttribute("ERROR",I18NUserUtil.getMsg("jsp.ssh_connection_failed.try_again_later"));
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
					return;
				}
		} else {
            request.setAttribute("isNotSQL",true);
			request.setAttribute("ERROR",I18NUserUtil.getMsg("java.RDPAction.Connect_witout_DNS"));
            HttpUtil.include("/SqlPasswordsError.cc", request, response);
            return;
        }
    }
}
