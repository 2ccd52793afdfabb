/*
 * Handles a mobile API request to open a web terminal session on a resource account. It takes an
 * auth token from the request parameter, the header or the session, and validates it with the
 * organization filter switched off. It then loads the user's credentials and checks that the user
 * may use mobile access. When resourceId and accountId are present, it checks password ownership,
 * access-control state, command control and local-account rules, then stores credentials, audit
 * details, recording settings and asset paths as request attributes. It finishes by including
 * "/t", which can read those attributes; every denial instead sends a failure response and
 * returns.
 */
package com.adventnet.passtrix.mobileapi;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The only field is the shared static logger; per-call state is kept in request attributes and
 * PMPThreadLocal values.
 */
public class MVirtualTerminalConnectionAction extends Action {

	private static Logger logger = Logger.getLogger(MVirtualTerminalConnectionAction.class.getName());
	
	 
	/**
	 * Either forwards to /t or sends a failure response; when resourceId or accountId is missing,
	 * the include still runs but none of the session attributes are set.
	 */
	public void execute(ActionContext actionContext, HttpServletRequest request, HttpServletResponse response) throws Exception {

		
		// The request parameter is used first, then the header, and only when both are absent is
		// the token already held in the session used.
		String authKey = request.getParameter( "AUTHTOKEN" );

        if( authKey == null ) {
            authKey = request.getHeader( "AUTHTOKEN" );
        }

        // A token found in the request is copied into the session so that a later request without
        // one can use it through the fallback below.
        if (authKey != null)
        {
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "AUTHTOKEN", authKey );
        }

        if( authKey == null ) {
			authKey = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "AUTHTOKEN");
        }
        
        String requestFrom	= request.getHeader("requestFrom");
        requestFrom = PMPAPIUtil.getMobileNative();
        String userName=null;
        String orgLoginUrlName = request.getHeader("orgName");
        // Zero is kept when MSP mode is off or no orgName header arrives.
        Long orgId = 0L;
        Long loggedinUserId = 0L;
        DataObject authTokenDO	= null;
        String oldSkipFlagValue = null;
        try
        {
        	// The previous flag is saved so that the finally block restores it on success, on
        	// either exception, and on the early returns.
        	oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
        	PMPThreadLocal.setSkipOrganizationFilter("true");
        	authTokenDO	=	PMPAPIUtil.getInstance().authenticateAuthToken( authKey, requestFrom, "PMP_MOBILE_API" );
        	PMPThreadLocal.setSkipOrganizationFilter("false");
        }
        catch(PMPAPIException pmpapiex)
        {
        	// A PMPAPIException and any other failure get the same Access Forbidden reply, so the
        	// client cannot tell them apart.
        	WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden"), null);
        	return;
        }catch(Exception ex)
        {
        	ex.printStackTrace();
        	WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden"), null);
        	return;
        }finally 
        {
        	PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
		}
        
        // A null or empty result means the token matched nothing, which leads to the Access
        // Forbidden reply in the else branch at the end.
        if( authTokenDO != null && !authTokenDO.isEmpty() ) {
        	
        	//loadUserCredentials only if aut-token is valid one.
        	PMPAPIUtil.getInstance().loadUserCredentials( authTokenDO );
	        // The user id is read from the AaaLogin row of the token's data object.
	        loggedinUserId = (Long)authTokenDO.getFirstValue("AaaLogin","USER_ID");
	        userName = PMPUtils.getUserName(loggedinUserId);
		        
	        // check if user is allowed to access thru mobile
	        if( ! PMPAPIUtil.isMobileAccessAllowed( loggedinUserId ) )
	        {
	        	WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.PMPAPIConstants.User_not_allowed_mobile_access"), null);
	        	return;
	        }
	        
	        // With MSP on and an orgName header present, the organization id and MSP flags are set
	        // on the thread for the calls that follow. isMSPAdmin is checked only for MSP users
	        // and stays "false" for everyone else.
	        if(MSPUtil.isMSPEnabled && orgLoginUrlName != null)
	    	{
	    		String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(loggedinUserId)); 			
	    		orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
	    		String isMSPAdmin ="false";
	    		if(isMSPUser.equalsIgnoreCase("true"))
	    		{
	    			isMSPAdmin = String.valueOf(PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("MSPOrg").roleName));
	    		}
	    		PMPThreadLocal.setOrganization(String.valueOf(orgId));
	    		PMPThreadLocal.setIsClientCall("true");
	    		PMPThreadLocal.setSkipOrganizationFilter("false");
	    		PMPThreadLocal.setIsMSPUser(isMSPUser);
	    		PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
	    	}
    		
	        String resourceId = request.getParameter("resourceId");
	        String accountId = request.getParameter("accountId");
	        String protocol= request.getParameter("PROTOCOL");
	        // Without both ids, no access checks run and no attributes are set, and control goes
	        // straight to the include.
	        if(resourceId != null && accountId != null){
	        	// query the account name
	        	String accountName=PMPUtils.getAccountName(Long.valueOf(accountId));
	      
	        	boolean isOwner 	= false;
	        	final Long userId = loggedinUserId;
	        	final Long passwordId = PersistenceHandler.getPasswordId( Long.valueOf(accountId) );
	        	isOwner	= PasswordUtils.isPasswordOwner( passwordId, userId );
	        	final int status 	= AccessControlUtils.isChangePasswordAllowed( passwordId, userId );
	        	JSONObject commandObject=AMPConnector.ampAccess.getLevelComputedCommands(new Long(accountId), new Long(resourceId),userName);
	        
	        	boolean isCommandControlReason = false;
	        	boolean isAccessAllowed = false;
	        	Long resIdFromAccId=ResourceUtils.getResourceIdFromAccountId(new Long(accountId));
	        	String res_syncType=PersistenceHandler.getSyncType(Long.valueOf(resourceId));
	        	String message=I18NUserUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized",userName);
	        	// The branches are tried in order, and only the first match sets the message: a
	        	// pending access-control state, then configured command control, then a blocked
	        	// Windows local-account login. isAccessAllowed becomes true only when none of
	        	// these apply.
	        	if(status==AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
	        		message=MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
	        	} else if(status==AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
	        		message =  MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
	        	} else if(status==AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
	        		message =  MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
	        	} else if(status==AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
	        		message =  MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
	        	} else if(commandObject!=null && !commandObject.isEmpty()){
	        		   message=I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
	        		   isCommandControlReason=true;
	        	}else if(resIdFromAccId.equals(new Long(resourceId)) && "windows".equals(res_syncType) && !(PMPUtils.allowWinLocalAccSession(userId,Long.valueOf(resourceId)))){
	        		Logger.getLogger(MVirtualTerminalConnectionAction.class.getName()).log(Level.SEVERE,"MVirtualTerminalConnectionAction.java -> Local account login disabled for user");
	        		request.setAttribute("isNotSQL",true);
	        		message=I18NUserUtil.getMsg("java.auto_logon.User_attempted_to_login_with_local_acc_when_disabled");
	        	} else {
	        		isAccessAllowed = true;
	        	}
	        	
	        	// A non-owner is refused even when every access check above passed.
	        	if( !isOwner || !isAccessAllowed )
	        	{
	        		// Only the command-control reason reaches the client; every other reason,
	        		// including the access-control messages chosen above, is replaced by the
	        		// generic unauthorized message.
	        		final String errorMessage = isCommandControlReason ? message : I18NUserUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized", userName );
	        		WebViewAPI.sendResponse(request,
						 	response, false, errorMessage , null );
	        		return;
	        	}  
	        		           		        		           		
	    		String dnsName = ResourceUtils.getDNSName(Long.valueOf(resourceId));			
				boolean isPKIAuth = false;

				final boolean isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission( Long.valueOf(accountId) );
				final boolean isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount( Long.valueOf(accountId) );
				// Key-based login is chosen only when a private key is both available with view
				// permission and enabled for the account.
				if( isPrivateKeyAvailable && isPrivateKeyEnabled )
				{
					isPKIAuth = true;
				}
				
				// On the landing-server path, constructCredentials leaves its result in the
				// CREDENTIALS attribute. A String there is taken as an error message and sent back
				// to the client.
				if(LandingServerUtils.isResourceAssociatedForLandingServer(Long.valueOf(resourceId)) && Roles.FeatureRole.get("LandingServer").isEditionSupported())
				{
					request.setAttribute("LOGGEDINUSERNAME",userName);
					LandingServerUtils.constructCredentials(Long.valueOf(resourceId),Long.valueOf(accountId),request,isPKIAuth);
					if(request.getAttribute("CREDENTIALS") instanceof String)
					{
						message = (String)request.getAttribute("CREDENTIALS");
						WebViewAPI.sendResponse(request, response, false, message,null);
						return;
					}

				}
				else
				{
					PersistenceHandler.getPassword(passwordId);
					Credentials cred = null;
					// On the direct path, the single Credentials object is wrapped in a
					// one-element array and stored under CREDENTIALS.
					cred = LandingServerUtils.getCredentialObject(Long.valueOf(resourceId), Long.valueOf(accountId), request,false,isPKIAuth);
					
					Credentials[] credArr = new Credentials[1];
					credArr[0] = cred;
					request.setAttribute("CREDENTIALS", credArr);
				}
				request.setAttribute("isPKIAuth", isPKIAuth);
	    		// get details from the audit entry
	    		Object auditObj = RecordingAutoLogonUtil.getAuditId(request, userId, userName, dnsName, accountName);
	    		DataObject dataObject = (DataObject) auditObj;
	    		Row row = dataObject.getRow(MSPUtil.getAuditTableName());
	    		Object auditId = row.get("AUDITID");
	    		Long lastAccessedTime = ((Timestamp) row.get("LASTACCESSEDTIME")).getTime();
	    		String resourceName = row.getString("RESOURCENAME");

	    		// init record session param
	    		boolean recordEnabled = false;
	    		// Recording needs both the RemoteSessionRecording role and CLI recording enabled
	    		// for the account.
	    		if (request.isUserInRole(Roles.FeatureRole.get("RemoteSessionRecording").roleName))
	    	    {
	    			recordEnabled = PMPUtils.isCLIRecordingEnabled(new Long(accountId));
	    	    }
	    		if (recordEnabled) {
	    			request.setAttribute("RECORD_SESSION", true);
	    			request.setAttribute("OUTPUT_DIRECTORY", PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec" + File.separator);
	    			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
	    			// getName keeps only the last path segment, so a protocol value of "a/b/ssh"
	    			// becomes "ssh".
	    			String fileProtocol = (protocol == null) ? null : new File(protocol).getName();
	    			// For example, protocol "ssh", account "root" and host "db1" give
	    			// "ssh-root@db1-" followed by the yyyyMMdd_HHmmss timestamp.
	    			request.setAttribute("FILE_NAME", fileProtocol + "-" + accountName + "@" + dnsName + "-" + timeStamp);
	    		}

	    		if (MSPUtil.isMSPEnabled) {
	    			// In MSP mode, the agent key of the organization set on the thread is passed
	    			// along.
	    			request.setAttribute("ORG_KEY", OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
	    		}

	    		// The audit id and access time are stored as strings built by concatenation.
	    		request.setAttribute("AUDIT_ID", ""+auditId);
	    		request.setAttribute("LAST_ACCESSED_TIME", ""+lastAccessedTime);
	    		request.setAttribute("ACCOUNT_NAME", accountName);
	    		request.setAttribute("RESOURCE_NAME", resourceName);
	    		request.setAttribute("TITLE", protocol + " - " + accountName + "@" + dnsName);

	    		// A theme lookup failure is only logged, so the include still runs with CSS_PATH
	    		// unset.
	    		try {
	                String themeDir = AMPPMPIntegUtil.getThemeDirForRequest(request);
	                request.setAttribute("CSS_PATH", CDNServerUtil.getFilePath(themeDir + "/styles/general.css"));
	            } catch (Exception e) {
	                logger.log(Level.SEVERE, e.getMessage(), e);
	            }

	    		request.setAttribute("JS_PATH", CDNServerUtil.getFilePath("/javascript/general.js"));
	        	
	        }
	     	// The handler at /t gets this same request and response, so it can read every
	     	// attribute set above.
	     	HttpUtil.include("/t", request, response);
        } else {
    		// Reached when authentication produced no token data.
    		WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden"), null);
		} 
		
	}
}
