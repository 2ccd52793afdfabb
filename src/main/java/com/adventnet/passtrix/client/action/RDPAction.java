/*
 * Handles a request to open an RDP session to a resource and, if every check passes, builds a
 * connection map, stores it in the session under "RDPMap" and includes rail.jsp. The checks run in
 * a fixed order: the optional secondary DNS name, the Application Gateway state when the resource
 * is routed through one, account access control and command control, and remote-app sharing in PAM
 * editions. Each refusal sets ERROR and flag attributes on the request, includes
 * /SqlPasswordsError.cc and returns. The static sessionIdFromSSOMap is shared across requests and
 * links each new audit id to the SSO session id read from the cookie.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditUtils;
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
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class RDPAction extends Action{

    /**
     * Shared by all requests and synchronized for concurrent puts. The key is the audit id string
     * written into respMap, and the value is the SSO session id from PassTrixFilter's
     * thread-local. Nothing in this class removes entries.
     */
    public static Map<Object,String> sessionIdFromSSOMap= Collections.synchronizedMap(new  HashMap<Object,String>());
    private static Logger logger = Logger.getLogger(RDPAction.class.getName());
    public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Collects every value handed to the RDP client page. It is stored whole in the session
        // and also hashed into PMPRDPIDENTIFIER at the end, so keys added after that point would
        // not be part of the identifier.
        Map respMap = new HashMap();
        response.setHeader("Cache-Control", "no-cache");
        String resourceId = request.getParameter("resourceId");
        String accountId = request.getParameter("accountId");
        String userName = PasstrixliteUtil.getLoginName();
        Long userId = PersistenceHandler.getUserId(userName);
        String dnsName = ResourceUtils.getDNSName(new Long(resourceId));
        String secDnsName = request.getParameter("dnsName");

        // The resource's own DNS name is appended to its secondary DC list. A client-chosen
        // dnsName is then accepted only if it appears in this combined list.
        ArrayList<String> secDCList=ResourceUtils.getSecondaryDCList(new Long(resourceId));
        if (secDCList == null)
        {
        	secDCList = new ArrayList<>();

        }
        secDCList.add(dnsName);
        // An empty value or the literal "undefined" from the client means no secondary host was
        // chosen, so the primary DNS name is kept.
        if(MSPUtil.isValid(secDnsName) && !("undefined".equals(secDnsName)))
        {
        	if(secDCList==null || !secDCList.contains(secDnsName))
        	{
        		Logger.getLogger(RDPAction.class.getName()).log(Level.FINE, "RDPAction.java -> secDnsName is not present in the secondary DC list");
                request.setAttribute("isNotSQL",true);
                request.setAttribute("ERROR",I18NUserUtil.getMsg("jsp.rdp_connection_failed.invalid_dns"));
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                return;
        	}
        	dnsName=secDnsName;
        }
        String loggedInUserName = request.getParameter("username");
        String loggedInUserPassword = request.getParameter("password");
        // Stays -1 when the caller supplies a logged-in password, so command control is looked up
        // without an account. Otherwise the requested accountId is parsed and used for the lookup.
        Long accIdForCmdControl = -1L; 
		if (loggedInUserPassword == null || loggedInUserPassword.isEmpty()) 
		{
			accIdForCmdControl = Long.parseLong(accountId);
		}

        // A gateway id of 0 means no gateway is mapped. When a gateway is mapped but not used for
        // connections, the session still goes direct and none of the gateway checks below run.
        long agServerId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(new Long(resourceId));
        boolean isAGMappedForResource = agServerId != 0L; 
        boolean isConnectionViaAG = isAGMappedForResource ? AppGatewayMappingUtils.isServerUsedForConnection(agServerId) : false;
        if(isConnectionViaAG) {	
        	respMap.put("gatewayId", String.valueOf(agServerId));
        	// Three gateway checks run in order: socket connectivity, gateway disabled for this
        	// resource, and PSM version support. The first one that fails decides which flag
        	// attribute and message the error page receives.
        	if(!AppGatewayServerUtils.isPSMSocketConnected(agServerId)) {
        		Logger.getLogger(RDPAction.class.getName()).log(Level.FINE, "RDPAction.java -> Application Gateway Server unreachable");
        		request.setAttribute("isAGDown",true);
        		request.setAttribute("ERROR",I18NUserUtil.getMsg("jsp.remote_connection_failed.ag_down", new String[] {"RDP"}));
        		HttpUtil.include("/SqlPasswordsError.cc", request, response);
        		return;
        	}
        	boolean isGatewayDisabled = AppGatewayServerUtils.isGatewayDisabled(new Long(resourceId));
        	if(isGatewayDisabled){
        		request.setAttribute("isAGDisabled",true);
        		request.setAttribute("ERROR",I18NUserUtil.getMsg("jsp.sessions.ag_disabled"));
        		HttpUtil.include("/SqlPasswordsError.cc", request, response);
        		return;
        	}
        	boolean isPSMAllowedInAG = AppGatewayMappingUtils.isPSMSupportedVersion(agServerId);
        	if(!isPSMAllowedInAG) {
        		request.setAttribute("isAGVersionUnSupported",true);
        		request.setAttribute("ERROR",I18NUserUtil.getMsg("jsp.remote_connection.version_incompatible"));
        		HttpUtil.include("/SqlPasswordsError.cc", request, response);
        		return;
        	}
        }

        // Stays -1 unless an account is given. It is later compared with resourceId to tell
        // whether the account belongs to this resource or comes from another resource, as with a
        // domain account.
        Long resIdFromAccId=-1L;
        if (dnsName != null && !dnsName.equals(""))
        {
        	boolean isAccessAllowed = false;
        	String accountName = null;
        	// The default denial message. It is kept when no account is given and no command
        	// control applies, and is replaced below by a more specific reason when one is found.
        	String message = I18NUserUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized",userName);

	        JSONObject commandControlObj = AMPConnector.ampAccess.getLevelComputedCommands(accIdForCmdControl, new Long(resourceId), userName);
	        // A null or empty JSON result both count as "no command control configured".
	        boolean isCommandControlConfigured = (commandControlObj == null || commandControlObj.isEmpty() ) ? false : true;
           
            // When no account is requested, isAccessAllowed stays false. The session can then go
            // on only through the logged-in credential path, and only if no command control is
            // configured (see the check after the PAM block).
            if(accountId == null|| "-1".equals(accountId)){
				if (isCommandControlConfigured)
				{
					message = I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
				}
			}
			else {
	        Long passwdId = PersistenceHandler.getPasswordId(new Long (accountId));
		accountName = PMPUtils.getAccountName(new Long(accountId));
                resIdFromAccId=ResourceUtils.getResourceIdFromAccountId(new Long (accountId));
		String res_syncType = PersistenceHandler.getSyncType(Long.valueOf(resourceId));
	        // The else-if chain sets precedence. Access-control states (raise request, awaiting
	        // approval, checkout needed, password in use) are reported first, then command
	        // control, then the local-account restriction. Only when none applies is access
	        // allowed.
	        int status = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
            if(status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber)
            {
            	message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
            }
            else if(status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber)
            {
            	message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
            }
            else if(status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber)
            {
            	message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
            }
            else if(status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber)
            {
            	message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
            }
			else if (isCommandControlConfigured)
			{
				message = I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
			}
			else if (resIdFromAccId.equals(new Long(resourceId)) && "windows".equals(res_syncType) && !PMPUtils.allowWinLocalAccSession(userId,Long.valueOf(resourceId))) 
           	{
	                Logger.getLogger(RDPAction.class.getName()).log(Level.SEVERE, "SparkSSHAction.java -> Local account login disabled for user");
	                message = I18NUserUtil.getMsg("java.auto_logon.User_attempted_to_login_with_local_acc_when_disabled");
            } 
            else 
            {
            	isAccessAllowed = true;
            }
		}

            //Restrict accounts shared with this user only as remote apps or with no access.
            if (FeatureEditionMapper.isPAM())
            {
                String remoteAppIdString = request.getParameter("remoteAppId");
                if (isAccessAllowed) 
                {
                    // Non-owners may only launch the remote apps shared with them, and nothing when the access type is noaccess
                    boolean isOwner = ResourceUtils.isResourceOwner(new Long(resourceId), userId);
                    // Owners skip the remote-app restrictions. Non-owners are checked against how
                    // the resource or account was shared with them.
                    if (!isOwner) 
                    {
                        // When the account belongs to this resource, the share record is looked up
                        // by account. Otherwise, for example with a domain account from another
                        // resource, it is looked up by resource for domain authentication.
                        JSONObject remoteAppModel = resIdFromAccId.equals(new Long(resourceId)) ? (AMPPMPIntegUtil.getSharedRemoteApp(new Long(accountId), userId)):(AMPPMPIntegUtil.getSharedRemoteAppForDomainAuthentication(new Long(resourceId), userId));
                        boolean isRemoteAppOnlyShare = remoteAppModel.getBoolean("IS_REMOTE_APP_ONLY");
                        String accessType = remoteAppModel.has("ACCESS_TYPE") ? remoteAppModel.getString("ACCESS_TYPE") : "";
                        // A remote-app-only share needs a remoteAppId that is present in the
                        // shared REMOTE_APP_LIST. Only then is the app id passed on to the client.
                        if (isRemoteAppOnlyShare) 
                        {
                            if (remoteAppIdString == null) 
                            {
                                Logger.getLogger(RDPAction.class.getName()).log(Level.FINE, "RDPAction.java -> remoteAppIdString == null");
                                request.setAttribute("isNotSQL", true);
                                request.setAttribute("ERROR", I18NUserUtil.getMsg("java.auto_logon.User_attempted_to_retrieve_unauthorized_remote_app", userName));
                                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                                return;
                            }
                            JSONObject remoteAppMap = remoteAppModel.getJSONObject("REMOTE_APP_LIST");
                            if (remoteAppMap == null || !remoteAppMap.has(remoteAppIdString)) {
                                Logger.getLogger(RDPAction.class.getName()).log(Level.FINE, "RDPAction.java -> does not have permission for this remoteApp");
                                request.setAttribute("isNotSQL", true);
                                request.setAttribute("ERROR", I18NUserUtil.getMsg("java.auto_logon.User_attempted_to_retrieve_unauthorized_remote_app", userName));
                                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                                return;
                            }
                            respMap.put("remoteAppId", remoteAppIdString);
                        } 
                        else if ("noaccess".equals(accessType)) 
                        {
                            Logger.getLogger(RDPAction.class.getName()).log(Level.FINE, "RDPAction.java -> ACCESS TYPE is " + accessType);
                            request.setAttribute("isNotSQL", true);
                            request.setAttribute("ERROR", I18NUserUtil.getMsg("jsp.rdp_connection_failed.unauthorized_access"));
                            HttpUtil.include("/SqlPasswordsError.cc", request, response);
                            return;
						}
					}
				}
            // Without an account (accountId missing or -1), pass the requested remote app on
				if (accountId == null || "-1".equals(accountId)) 
				{
					if (remoteAppIdString != null) 
					{
            			respMap.put("remoteAppId", remoteAppIdString);
        				}
        			}
        		}
		//Terminate the connection if access is not allowed and command control is configured or the logged in user password is null/empty
			if (!isAccessAllowed && (isCommandControlConfigured || loggedInUserPassword == null || "".equals(loggedInUserPassword) || "null".equals(loggedInUserPassword))) 
				{
					Logger.getLogger(RDPAction.class.getName()).log(Level.FINE, "RDPAction.java -> isAccessAllowed - " + isAccessAllowed + " loggedInUserPassword != null " + (loggedInUserPassword != null) + " loggedInUserPassword is empty - " + "".equals(loggedInUserPassword) + " loggedInUserPassword is 'null' - " + "null".equals(loggedInUserPassword));
					request.setAttribute("isNotSQL",true);
                request.setAttribute("ERROR",message);
                // The denial is audited as unauthorized access before the error page is included.
                AuthorizationUtil.unauthorizedAccessAudit(request);
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                return;
            }


        // Any exception from here on, including the deliberate one when logged-in authentication
        // is disabled, ends in the generic try-again-later error page.
        try
        {
            boolean isLoggedInUser = false;
            String accountname=null;
            String domainname=null;
            Long userType = UserUtils.getUserType(userId);
            // The system property defaults to "false", so logged-in credential sessions are
            // allowed unless it is set to "true".
            boolean isLoggedInAuthDisabled = "true".equals(PasstrixliteUtil.getSystemProperty("session.disable_logged_in_account", "false"));

            // Logged-in credential mode is chosen when the password is usable. The session then
            // runs under a username and password instead of a stored account, and accountId is
            // reset to "-1" for everything that follows.
            if(!"".equals(loggedInUserPassword) && loggedInUserPassword != null && !"null".equals(loggedInUserPassword))
            {
                if (isLoggedInAuthDisabled)
                {
                    throw new Exception("Logged in user authentication is disabled");
                }
                isLoggedInUser = true;
                boolean isCustomLoginNameAllowed = PMPUtils.isCustomLoginAllowedForUser(userId);
                if(isCustomLoginNameAllowed){
                    // When custom login names are allowed, the client-supplied username replaces
                    // the product login name.
                    userName = loggedInUserName;
                    accountname = userName;
                }
                // A backslash splits domain and account. For example, "CORP\alice" gives
                // domainname "CORP" and accountname "alice". With no backslash and a user type of
                // 2, the whole name is the account and the domain is empty. In other cases,
                // accountname stays null unless a custom name was set above.
                if (userName.indexOf("\\")!= -1){
                    accountname = userName.substring(userName.indexOf("\\") + 1, userName.length());
                    domainname = userName.substring(0, userName.indexOf("\\"));
                }
                else if (userType.equals(2L)){
                    accountname = userName;
                    domainname = "";
                }
                respMap.put("accountId","-1");
                accountId="-1";
                // The audit entry records the custom login name only when one was allowed.
                // Otherwise it gets null here, because no stored account is used.
                accountName = isCustomLoginNameAllowed ? userName : null;
            }
            else
            {
                // In stored-account mode the raw accountId request parameter is passed through
                // unchanged.
                respMap.put("accountId",request.getParameter("accountId"));
            }
            
            if(isConnectionViaAG) {
            	// The gateway variant passes agServerId to the audit call and does not record
            	// lastAccessedTime. The direct variant below adds lastAccessedTime, converted to
            	// epoch milliseconds from the row's Timestamp.
            	Object auditObj = RecordingAutoLogonUtil.getAuditId(request, userId.longValue(), PasstrixliteUtil.getLoginName(), dnsName, accountName, isLoggedInUser, agServerId);
            	DataObject dataObject = (DataObject) auditObj;
            	Row row = dataObject.getRow(MSPUtil.getAuditTableName());
            	// The same AUDITID serves as both parentAuditId and auditId. Its string form is
            	// the key under which the SSO session id is stored in sessionIdFromSSOMap.
            	Object auditId = row.get("AUDITID");
            	respMap.put("parentAuditId", auditId);
            	respMap.put("parentTableId", String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()));
            	 
            	 respMap.put("auditId",String.valueOf(auditId));
            	 String sessionIdFromSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
                 sessionIdFromSSOMap.put(respMap.get("auditId"), sessionIdFromSSO);
            }
            else {
            	Object auditObj = RecordingAutoLogonUtil.getAuditId(request, userId.longValue(), PasstrixliteUtil.getLoginName(), dnsName, accountName, isLoggedInUser);
            	DataObject dataObject = (DataObject) auditObj;
            	Row row = dataObject.getRow(MSPUtil.getAuditTableName());
            	Object auditId = row.get("AUDITID");
            	Long lastAccessedTime=((Timestamp)row.get("LASTACCESSEDTIME")).getTime();
            	respMap.put("lastAccessedTime", lastAccessedTime);
            	respMap.put("parentAuditId", auditId);
            	respMap.put("parentTableId", String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()));
            	respMap.put("auditId", String.valueOf(auditId));
                String sessionIdFromSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
                sessionIdFromSSOMap.put(respMap.get("auditId"), sessionIdFromSSO);
            }

	     // AD group elevation runs only when the property is "true" and a stored account is used.
	     // In logged-in credential mode accountId is now "-1", so elevation is always skipped
	     // there.
	     if (("true").equals(PasstrixliteUtil.getSystemProperty("ADMP.elevate.groups.in.connection", "false")) && !"-1".equals(accountId))
	     {
	    	 Long resId = Long.valueOf(request.getParameter("resourceId"));
		 Long accId = Long.valueOf(request.getParameter("accountId"));

	     	 Long resIdfromAccId  = ResourceUtils.getResourceIdFromAccountId(new Long(accountId));
		 PAMConnector.pamAccess.addADGroupElevationActions(resIdfromAccId,accId,userId,resId);
	     }

            respMap.put ("resourceId",request.getParameter("resourceId"));
            // orgId holds the agent key for the organization in the thread-local, not the numeric
            // org id.
            respMap.put("orgId", OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
            respMap.put("isClientCall", PMPThreadLocal.getIsClientCall());
            respMap.put("skipOrganizationFilter", PMPThreadLocal.getSkipOrganizationFilter());
            respMap.put("isMSPAdmin", PMPThreadLocal.getIsMSPAdmin());
            // In stored-account mode this is the null or empty request value, and accountname and
            // domainname stay null.
            respMap.put("password",loggedInUserPassword);
            respMap.put("accountname",accountname);
            respMap.put("domainname",domainname);

            String ipAddress = ClientUtil.getRemoteHost(request);
            respMap.put("ipAddress",ipAddress);
            respMap.put("operatedBy",userId.toString());
			if (MSPUtil.isValid(secDnsName) && !("undefined".equals(secDnsName))) 
			{
	            respMap.put("secDnsName",secDnsName);
	        }
            if(PasstrixliteUtil.getSessionDataTypeAttribute(request, "APP_NAME") !=null) 
            {
                String appName = PasstrixliteUtil.getSessionDataTypeAttribute(request,"APP_NAME").toString();
                respMap.put("APP_NAME",appName);
            }
            if( request.getParameter("SESSION_LINK_ID")!=null)
            {
                String sessionLinkId =  request.getParameter("SESSION_LINK_ID");
                respMap.put("SESSION_LINK_ID",sessionLinkId);
            }
            // Load-balance info is added only when the feature property is "true", the info
            // property is non-empty, and the resource's type resolves to "Windows_NG".
            if("true".equals(PasstrixliteUtil.getSystemProperty("rdp.load_balance", "false")))
            {
				String resourceType = ResourceTypeUtil.getResourceType(PersistenceHandler.getOsId(PersistenceHandler.getOSType(new Long(resourceId))));
            	String loadBalanceInfo = PasstrixliteUtil.getSystemProperty("rdp.load_balance_info","");
            	if(loadBalanceInfo != null && !loadBalanceInfo.isEmpty() && ("Windows_NG".equals(resourceType)))
            	{
            		respMap.put("loadBalanceInfo", loadBalanceInfo);
            	}
            }
            String isConsole = request.getParameter("console");
            if("on".equals(isConsole))
            {
               respMap.put("useConsole","on");
            }
            respMap.put("protocol","RDP");
            
			// Advanced connection settings apply only with a RAM licence and a stored account.
			// Every key except server_bpp is copied, with each value read as a string.
			if (FeatureEditionMapper.isRAMLicensed() && !"-1".equals(accountId)) 
			{
	            JSONObject jsonObject= AMPConnector.ampAccess.getConnectionAdvSettingsJSON(Long.valueOf(Long.parseLong(resourceId)), Long.valueOf(Long.parseLong(accountId)), "rdp");
				Iterator<String> keys = jsonObject.keys();
				JSONObject advanceSettingsMap = new JSONObject();
				while(keys.hasNext())
				{
					String key = keys.next();
					if ("server_bpp".equalsIgnoreCase(key))
					{
						continue;
					}
					advanceSettingsMap.put(key, jsonObject.getString(key));
	          	}
	            respMap.put("advanceSettingsMap",advanceSettingsMap);
	        }
            // The identifier is computed from a JSON snapshot of respMap taken before the
            // identifier itself is added. The full map is then put in the session for rail.jsp to
            // read.
            respMap.put("PMPRDPIDENTIFIER",SessionTracker.generateUniqueRDPConnectKey(new JSONObject(respMap)));
            PasstrixliteUtil.setSessionCollectionTypeAttribute(request,"RDPMap",respMap);
            Logger.getLogger(RDPAction.class.getName()).log(Level.FINE, "RDPAction.java -> SUCCESS");
            HttpUtil.include("/jsp/admin/rail.jsp", request,response);
            return;
        }
        catch(Exception ex)
        {
            Logger.getLogger(RDPAction.class.getName()).log(Level.SEVERE, null, ex);
            request.setAttribute("isNotSQL",true);
            request.setAttribute("ERROR",I18NUserUtil.getMsg("jsp.rdp_connection_failed.try_again_later"));
            HttpUtil.include("/SqlPasswordsError.cc", request, response);
            return;
        }
        }
        else
        {
            Logger.getLogger(RDPAction.class.getName()).log(Level.FINE, "RDPAction.java -> DNS empty");
            request.setAttribute("isNotSQL",true);
            request.setAttribute("ERROR",I18NUserUtil.getMsg("jsp.rdp_connection_failed.dns_empty"));
            HttpUtil.include("/SqlPasswordsError.cc", request, response);
            return;
        }
    }

}
