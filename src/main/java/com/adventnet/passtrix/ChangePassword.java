/*
 * Changes an account's password on its target system and keeps the stored password, password
 * history, audit trail, listeners and integrations in step with the outcome. Interactive requests
 * enter through the servlet overload, which applies helpdesk gating, then pass through a chain of
 * overloads that fill in defaults for the thirteen-argument worker; scheduled rotation uses
 * ChangeRemotePasswordFromSchTask instead. Both workers first write a provisional history row
 * holding the new password, then choose a reset handler (custom CLI set, reset plugin, or a class
 * resolved from the sync type) and run it directly or through an application gateway. If that
 * fails for Windows or Linux types, they fall back to an agent, and when remote is null they only
 * store the password locally. The provisional row is deleted at the end unless an agent or gateway
 * may still finish the change later, and the result comes back as a string such as "SUCCESS",
 * "APPGATEWAY", an agent code or a localized message.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.helpdesk.HelpDeskExceptionConstants;
import com.adventnet.passtrix.integrations.IntegrationPasswordResetHandler;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.menuhandler.UserMenuHandler;
import com.adventnet.passtrix.remote.RemoteHelper;
import com.adventnet.passtrix.remote.customCli.CustomCLIPasswordReset;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.tasks.PasswordActionNotify;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.AccessPolicyConditionUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds only static entry points and a logger; all per-call state travels through arguments, the
 * resetMap Properties handed to the handler, and the persistence layer.
 */
public class ChangePassword
{
	private static Logger log = Logger.getLogger(ChangePassword.class.getName());

	/**
	 * Resets an account known only by its id, using a generated password and acting as "System"
	 * from "localhost". The remote mode is "remote" only when the PasswordReset_Remote feature
	 * role is supported in the running edition; otherwise it is null, so the worker records the
	 * password locally without contacting the target.
	 */
	public static String ChangeRemotePassword(Long accountId) throws Exception
	{
		// The password id leads to the resource and account names, because every downstream
		// overload looks records up again by name rather than by id.
		Long passwdId = ResourceUtils.getPasswdId(accountId);
		// The failed-reset reason text is passed as the notes, so it appears in the audit and
		// history entries of this change.
		String reason=I18NUtil.getMsg("java.failed_password_reset.reason");
		String resourceName = ResourceUtils.getResourceName(passwdId);
		String accountName = ResourceUtils.getAccountName(passwdId);
		// The generated password still goes through ClientUtil.validatePassword against the
		// account's policy in the worker, and it is returned as a message if it fails.
		String newPassword = PasswordGenerator.generatePasswordForAccount(accountId);
		// This is the seven-argument overload, so the client type defaults to 1 and pviewStatus,
		// check-in and the instance ids stay unset.
		return ChangeRemotePassword(resourceName, accountName, newPassword, reason, (Roles.FeatureRole.get("PasswordReset_Remote").isEditionSupported()) ? "remote" : null, "System", "localhost");
	}

	/**
	 * Servlet entry point for a user-initiated reset. It reads ids and form fields, refuses
	 * restricted connection actions in the RAM-only edition, and runs helpdesk enforcement, which
	 * can write approval or drop audits and can return "HELPDESK_DENIED" or
	 * "HELPDESK_DENIED_ADMIN". Otherwise it delegates with the raw notes and pviewstatus through
	 * the overload that fixes the client type at 1.
	 */
	public static String ChangeRemotePassword(HttpServletRequest request) throws Exception
	{

		// A missing parameter gives a null id, while a non-numeric value makes Long.parseLong
		// throw NumberFormatException out of this method.
		Long resourceId= AuthorizationUtil.getParameter(request, "resourceId") != null ? Long.parseLong(AuthorizationUtil.getParameter(request, "resourceId")) : null;
		Long accountId= AuthorizationUtil.getParameter(request, "accountId") != null ? Long.parseLong(AuthorizationUtil.getParameter(request, "accountId")) : null;
		String hostName = PersistenceHandler.getResourceName(resourceId);
		String pviewstatus = request.getParameter("pviewstatus");
		String account = PMPUtils.getAccountName(accountId);
		// The new password is taken as typed from the defaultvalue_schar1 field; the worker
		// validates it against the account's password policy.
		String newPassword = request.getParameter("defaultvalue_schar1");
		String notes = request.getParameter("notes");
		String remote = request.getParameter("remote");
		// The login name, not the numeric userId, is what the worker receives; it resolves the
		// name back to a user id for its own authorization.
		String loginName = PasstrixliteUtil.getUserName(request);
		long userId = PersistenceHandler.getUserId(request);

        //Used for showing the userAction as Restricted
        Long passwdId = PersistenceHandler.getPasswordId(accountId);
        Long resId = ResourceUtils.getAccountId(passwdId);
        // The restricted-action check runs only in the RAM-only edition. On denial the attempt is
        // audited as unauthorized access and the permission message is returned before any
        // helpdesk or reset work.
        boolean isAMP=FeatureEditionMapper.isRAMOnly();
        if(isAMP &&UserMenuHandler.isConnectionActionRestricted(resId, userId))
        {
        	AuthorizationUtil.unauthorizedAccessAudit(request);
    	    return I18NUserUtil.getMsg("java.ResourceAction.PermissionDenied");
        }
        
        
		// The client host is recorded as the IP address in every audit row written for this
		// request.
		String ipAddress= ClientUtil.getRemoteHost(request);
		String helpdeskReqId = request.getParameter("helpdeskRequestID");
		String reason = notes;
		// When ENFORCEREASON is on, an empty note is not replaced by the "Not entered" text below.
		boolean enforceReason = PMPUtils.isSettingEnabled("ENFORCEREASON");
		boolean enforceResetHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK");
		boolean enforceResetNoHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK");
		boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);

		//Super Admin can bypass enforce helpdesk at the time of reset
		if(isSuperAdmin)
		{
			enforceResetHelpDesk = false;
			enforceResetNoHelpDesk = false;
		}
		// This is computed before the conflict rule below, so helpdesk handling runs when either
		// setting is on. Example: both settings on gives helpdeskReset true, then
		// enforceResetHelpDesk is cleared, so the no-helpdesk mode governs the outcome.
		boolean helpdeskReset = enforceResetHelpDesk | enforceResetNoHelpDesk;

		// When both enforcement modes are on, the no-helpdesk mode wins: a failed or skipped
		// ticket check does not block the reset.
		if(enforceResetHelpDesk && enforceResetNoHelpDesk)
		{
			enforceResetHelpDesk = false;
		}

		if(enforceResetHelpDesk) //enforce RESET User Action
		{
			// Per-account enforcement applies only if reset helpdesk is enabled on this account;
			// otherwise the ticket is checked only when the user supplied one.
			enforceResetHelpDesk = HelpDeskUtil.isResetHelpDeskEnabledOnAccount(new Long(accountId));
		}

		// Example: notes "  " with ENFORCEREASON off makes reason the "Not entered" text; with it
		// on, reason stays "  ". The value is used only in the helpdesk audits here, since the
		// delegate call receives the original notes.
		if((reason == null || reason.trim().equals("")) && !enforceReason)
		{
			reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
		}

		// This block only writes audits and may return early; on approval control falls through to
		// the reset call at the end.
		if(helpdeskReset)
		{
			boolean noHelpDeskCheck = false;
			HashMap resultMap = null;
			boolean result = false;
			boolean hdAccess = false;
			String auditReason = null;

			// The ticket is checked whenever the user supplied an id, or when per-account
			// enforcement is active even with no id, in which case an empty string is checked.
			// With neither, the request counts as approved and "Not entered" becomes the recorded
			// request id.
			if((helpdeskReqId != null && !helpdeskReqId.trim().equals("") ) || enforceResetHelpDesk)
			{
				helpdeskReqId = helpdeskReqId == null ? "" : helpdeskReqId.trim();
				// The result map must carry Boolean RESULT and HDACCESS values and an AUDITREASON
				// string; the casts below depend on that.
				resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskReqId,passwdId,userId,"RESET");
				result = ((Boolean) resultMap.get("RESULT")).booleanValue();
				hdAccess = ((Boolean) resultMap.get("HDACCESS")).booleanValue();
				auditReason = (String)resultMap.get("AUDITREASON");
			}
			else
			{
				noHelpDeskCheck = true;
				result = true;
				helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
			}
			// An approved check is audited as passwordChangeApproved with client type 1 and the
			// request id, and then the reset proceeds.
			if(result)
			{
				if(!noHelpDeskCheck)
				{
					// The audit reason takes the form "<audit reason> - <request id label>:<id> -
					// <reason label>:<notes>". When the check was skipped, reason keeps the notes
					// or the "Not entered" text.
					reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":"+ helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+notes;
				}
				PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChangeApproved,reason,null,null,1,helpdeskReqId);
			}
			else
			{
				// A failed check aborts the reset unless the no-helpdesk mode is on. HDACCESS
				// selects the result code: true returns "HELPDESK_DENIED" and false returns
				// "HELPDESK_DENIED_ADMIN", and both are audited as passwordChangeDropped.
				if(!enforceResetNoHelpDesk)
				{
					if(hdAccess)
					{
						reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":"+helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+notes;
						PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChangeDropped,reason,null,null,1,helpdeskReqId);
						return "HELPDESK_DENIED";
					}
					else
					{
						reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":"+helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+notes;
						PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChangeDropped,reason,null,null,1,helpdeskReqId);
						return "HELPDESK_DENIED_ADMIN";
					}
				}
				else
				{
					// In no-helpdesk mode a failed ticket check is still audited as approved, and
					// the reset goes ahead.
					reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":"+helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+notes;
					PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChangeApproved,reason,null,null,1,helpdeskReqId);
				}
			}
		}

		// The raw notes, not the composed helpdesk reason, are what reach the worker, its audits
		// and its history rows.
		return ChangeRemotePassword(hostName,account,newPassword,notes,remote,loginName,ipAddress,pviewstatus);

	}

	/**
	 * Defaults the client type to 1.
	 */
	public static String ChangeRemotePassword(String hostName,String account,String newPassword,String notes,String remote,String loginName,String ipAddress) throws Exception
	{
		return ChangeRemotePassword(hostName, account, newPassword, notes, remote, loginName, ipAddress, 1);
	}

	/**
	 * Leaves pviewStatus and the discovery and bulk ids null, and treats the call as not a
	 * password check-in.
	 */
	public static String ChangeRemotePassword(String hostName,String account,String newPassword,String notes,String remote,String loginName,String ipAddress, int clientType) throws Exception
	{
		return ChangeRemotePassword(hostName, account, newPassword, notes, remote, loginName, ipAddress, null,clientType,false,null,null);
	}

    /**
     * Keeps the caller's pviewStatus and fixes the client type at 1 with no check-in or instance
     * ids.
     */
    public static String ChangeRemotePassword(String hostName,String account,String newPassword,String notes,String remote,String loginName,String ipAddress,String pviewStatus) throws Exception
	{
    	return ChangeRemotePassword(hostName,account,newPassword,notes,remote,loginName,ipAddress,pviewStatus,1,false,null,null);
	}

   	/**
   	 * Carries the schedule-discovery and bulk-reset instance ids into resetMap, with client type 1
   	 * and no check-in.
   	 */
   	public static String ChangeRemotePassword(String hostName,String account,String newPassword,String notes,String remote,String loginName,String ipAddress,String pviewStatus,Long scheduleDiscoveryInstanceId,Long bulkResetInstanceId) throws Exception
   	{
   		return ChangeRemotePassword(hostName,account,newPassword,notes,remote,loginName,ipAddress,pviewStatus,1,false,scheduleDiscoveryInstanceId,bulkResetInstanceId);
   	}

   	/**
   	 * Passes a null access-control id, so ACCESSCONTROLID is not added to resetMap.
   	 */
   	public static String ChangeRemotePassword(String hostName,String account,String newPassword,String notes,String remote,String loginName,String ipAddress,String pviewStatus,int clientType, boolean isPasswordCheckin,Long scheduleDiscoveryInstanceId,Long bulkPasswordChangeInstanceId)throws Exception
	{
		return ChangeRemotePassword(hostName, account, newPassword, notes, remote, loginName, ipAddress, pviewStatus, clientType, isPasswordCheckin, scheduleDiscoveryInstanceId, bulkPasswordChangeInstanceId, null);
	}

	/**
	 * Main worker for interactive and API resets. The steps run in a fixed order: replica refusal,
	 * dormant or disabled refusal, authorization, password-policy validation, the provisional
	 * history row and listener, resetMap construction, handler choice and execution, agent or
	 * local fallback, bookkeeping, and cleanup of the provisional row. Validation must come before
	 * the provisional row, or a rejected password would be left in history. remote null means
	 * store only; any non-null value asks for a change on the target.
	 */
	public static String ChangeRemotePassword(String hostName,String account,String newPassword,String notes,String remote,String loginName,String ipAddress,String pviewStatus,int clientType, boolean isPasswordCheckin,Long scheduleDiscoveryInstanceId,Long bulkPasswordChangeInstanceId, Long accessControlId)throws Exception
	{
		Long passwdHistoryId = null;
	    log.entering("ChangePassword","ChangeRemotePassword");
	    Long startTime = System.currentTimeMillis();
		int userClient = clientType;

		// On a replica node the call returns at once, with nothing changed and no audit written.
		if(ClientUtil.isMSSQLSlave || ClientUtil.isSlave) //No I18N
		{
			return I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in");
		}

		// Every id used later is derived from the host name and account name, and type1 (the OS
		// type) determines the sync type and the reset handler.
		String type1 = PersistenceHandler.getOSType(hostName);
		Long resourceId = PersistenceHandler.getResourceId(hostName, null);
		String dnsName = PersistenceHandler.getDNSName(resourceId);
		Long accountId = PersistenceHandler.getResourceId(hostName,account);
		Long passwdId = PersistenceHandler.getPasswordId(accountId);
		Long userId = PersistenceHandler.getUserId(loginName);
		Long osId = PersistenceHandler.getOsId(type1);

		boolean stat = false;

		// stat stays false when the account id is null or 0, so an account that cannot be resolved
		// takes the dormant path below.
		if(accountId != null && accountId.longValue() !=0)
		{
			stat = PMPUtils.getAccountStat(String.valueOf(accountId));
		}
		// Dormant accounts and disabled resources are audited as passwordChangeFailed with the
		// "disabled" reason, and the dormant-account message is returned.
		if(!(stat) || (ResourceUtils.isResourceDisabled(resourceId)))
		{
			PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChangeFailed, I18NUtil.getMsg("java.ChangePassword.Password_change_disabled"), null, null,clientType);
			return I18NUserUtil.getMsg("java.ChangePassword.Operation_is_not_allowed_for_dormant_account");
		}

		// checking for authenticity - whether permissible to the user
		if(userId != null && userId.longValue() != 0)
		{
			 if(FeatureEditionMapper.isPAM()){

				Long policyId = AccessPolicyUtil.getAccountMappedPolicyId(accountId);
				 int accessPolicyViolationNumber = 0;
				 // Only accounts with a nonzero mapped policy id are evaluated against access
				 // policy.
				 if(policyId!=0)
				 {
				    accessPolicyViolationNumber = AccessPolicyConditionUtil.checkAccessPolicyActionForGivenOperation(resourceId,accountId,userId,0L,"PASSWORDRESET");
					// Violation numbers 4 and 5 block the reset, and 5 also sends mail first; both
					// write the policy audit and return the alert text. Number 1 writes the audit
					// and continues, and any other value continues silently.
					if(accessPolicyViolationNumber==4 || accessPolicyViolationNumber==5 )
					{
						if(accessPolicyViolationNumber==5)
						{
								AccessPolicyConditionUtil.performMailActionForAccessPolicy(hostName,account, userId, "PASSWORDRESET");
						}
						AccessPolicyConditionUtil.performAuditActionForAccessPolicy(hostName,account, userId, "PASSWORDRESET");
						return I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.PASSWORDRESET_Alert_Message");
					}
					if(accessPolicyViolationNumber==1)
					{
						AccessPolicyConditionUtil.performAuditActionForAccessPolicy(hostName,account, userId, "PASSWORDRESET");
					}
				 }

				// The user must be a super admin or pass isPasswordResetAllowed for this password.
				// Check-in callers skip this test.
				boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
				boolean isOwner = PasswordUtils.isPasswordResetAllowed(passwdId,userId);
				if (!(isSuperAdmin ||isOwner ) && !isPasswordCheckin )
					{
						PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginName, ipAddress, AuditConstants.accessForbidden,
						I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
						log.log(Level.SEVERE,I18NUserUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden")+" : ChangeRemotePassword");
						return I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
					}
			}
		}
		else if(!"System".equals(loginName)){
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginName, ipAddress, AuditConstants.accessForbidden,
					I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
					log.log(Level.SEVERE,I18NUserUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden")+" : ChangeRemotePassword");
					return I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
		}

		// The old password is read before anything changes. It goes to the handler as OLDPASSWORD,
		// and on success it is written into history.
		String oldPassword = PersistenceHandler.getPassword(passwdId);
		// message starts as the localized failure text and is overwritten by whichever branch
		// runs. It stays as is when no reset is attempted and no branch picks a more specific
		// text.
		String message = I18NUserUtil.getMsg("java.CustomImportResourcesAction.FAILURE");
		String reason = "";
		String syncType = ResourceUtils.getSyncType(type1);
		// The upper-cased sync type is what the Windows and Linux comparisons below test, while
		// type1 keeps the raw OS type.
		String type = syncType.toUpperCase(); //No I18N
		String accPassPolicy = ResourceUtils.getAccountPolicy(accountId);
		//no password policy check for azureapp
		if(!"azureapp".equals(syncType)) {
			// validatePassword returns "SUCCESS" or a message, and a failing message is returned
			// unchanged with no audit.
			String validPassword = ClientUtil.validatePassword(newPassword, accPassPolicy, account);
			if(!"SUCCESS".equals(validPassword)) //No I18N
			{
				return validPassword;
			}
		}

		log.log(Level.FINEST,"Going to update generated password to history in case of failure in ChangeRemotePassword for account {0}", account);
		// A provisional history row holding the new password, tagged -4, is written before the
		// reset. Its id is handed to the listener, the handler (passwdHistoryId) and agent jobs,
		// and it is removed during the cleanup at the end unless an asynchronous completion may
		// still need it.
		DataObject tempPwdHisDataObj = AutoLogonHelperUtil.updatePasswordHistory(newPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(-4L),null);
		Row pwdHisRow = null;

		// If the returned DataObject has no history table, passwdHistoryId stays null and the
		// cleanup at the end is skipped.
		if(tempPwdHisDataObj.containsTable("Ptrx_PasswordHistory"))
		{
			pwdHisRow = tempPwdHisDataObj.getFirstRow("Ptrx_PasswordHistory");
			passwdHistoryId = pwdHisRow.getLong("PASSWDID");
		}


		log.log(Level.FINEST, "Going to do password reset for Host Name, Account Name, Sync Type : {0}, {1}, {2}", new String[]{hostName, account, syncType});

		// Only a store-only change (remote null) asks the listener to delete password history.
		boolean isDeletePasswordHistory= remote == null ? true : false;
		
		// The listener is started before the reset with the provisional history id. The
		// local-change branch starts it again later with the id of the updated history row.
		ListenerUtil.initiateListener(hostName, account, newPassword, resourceId, accountId, loginName, ipAddress, oldPassword, true, passwdHistoryId, isDeletePasswordHistory);


		// resetMap is the only input the reset handler receives; its key names are read by the
		// handler implementations and the gateway plugin builder.
		Properties resetMap = new Properties();
		resetMap.put("RESOURCEID", resourceId);
		resetMap.put("ACCOUNTID", accountId);
		resetMap.put("OLDPASSWORD", oldPassword);
		resetMap.put("NEWPASSWORD", newPassword);
		resetMap.put("SYNCTYPE", syncType);
		resetMap.put("RESOURCENAME", hostName);
		resetMap.put("DNSNAME", dnsName);
		resetMap.put("ACCOUNTNAME", account);
		resetMap.put("OSTYPE", type1);
		resetMap.put("NOTES", notes);
		resetMap.put("LOGINNAME", loginName); 																			//User who has initiated the operation
		resetMap.put("IPADDRESS", ipAddress);
		resetMap.put("OSID", osId);
		resetMap.put("RESOURCEDETAILS", ResourceUtils.getResourceDetails(resourceId, (byte) 0));
		// CLIENTTYPE holds the caller's client type, copied into userClient at entry.
		resetMap.put("CLIENTTYPE", userClient);

		// The access-control id is added only when MSPUtil.isValid accepts it, so its absence is
		// how the handler sees that none was given.
		if (MSPUtil.isValid(accessControlId))
		{
			resetMap.put("ACCESSCONTROLID", accessControlId);
		}
		if(scheduleDiscoveryInstanceId != null)
		{
			resetMap.put("DISCOVERYINSTANCEID", scheduleDiscoveryInstanceId);
		}
		if (bulkPasswordChangeInstanceId != null)
		{
			resetMap.put("BULKSCHEDULEINSTANCEID", bulkPasswordChangeInstanceId);
		}

		// A non-null, nonzero command-set id later selects the custom CLI handler, whatever the
		// sync type.
		Long setId = CLICommandsUtil.getSetIdByAccId(accountId);
		if(setId != null)
		{
			resetMap.put("SETID", setId);
		}
		resetMap.put("passwdHistoryId", passwdHistoryId);

		// remotePasswdSync becomes true only after a direct, non-gateway handler reports success;
		// it decides which bookkeeping branch runs below.
		boolean remotePasswdSync = false;
		boolean isResourceMappedWithAG = AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId);
		boolean isCustomCli = "CustomCli".equals(syncType) ? true : false;
		Long setIdNull = 0L;
		boolean doReset=true;

		// A CustomCli account without a mapped command set (set id 0) returns the not-mapped
		// message with no audit.
		if(isCustomCli && (setId.equals(setIdNull)))
		{
			message = I18NUserUtil.getMsg("java.cli.cmdset_not_mapped");
			return message;
		}

		try {

			// Gateway support is evaluated only for mapped resources, and the check uses the
			// gateway id mapped to this resource.
			boolean AGResetSupported = isResourceMappedWithAG ? AppGatewayTaskUtils.isAGSupported(type1, AppGatewayMappingUtils.getGatewayIdMappedWithResource(resourceId)) : false;
			// Agentless reset also requires remote to be non-null. A store-only change of an
			// unmapped resource therefore always has doReset false, tries no handler, and ends in
			// the local-storage branch below.
			boolean isResetSupportedForPam = (PasswordResetUtil.isAgentLessResetSupported(type1, syncType) || "CustomCli".equals(syncType)) && remote != null;

			if(isResourceMappedWithAG)
			{
				if(AGResetSupported == false)
				{
					message =  I18NUserUtil.getMsg("java.application_gateway.os_notSupported");
					doReset = false;	
				}
			}
			else
			{
				// Sets the message for unsupported types: Windows-family types on a non-Windows
				// server get the "cannot reset Windows" text, and types that are neither Windows
				// nor Linux get the agentless-mode text naming type1. Linux keeps the default
				// message and may still reach the agent fallback.
				if(!isResetSupportedForPam)
				{
						doReset = false;
						if(((!ClientUtil.isWindows && "WINDOWSDOMAIN".equalsIgnoreCase(type)) ))
						{
							message =  I18NUserUtil.getMsg("java.ChangePassword.1_Can_not_reset_windows");
						}
						else if((!ClientUtil.isWindows && "WINDOWS".indexOf(type) > -1)&& !("WindowsDomain").equalsIgnoreCase(type))
						{
							message =  I18NUserUtil.getMsg("java.ChangePassword.1_Can_not_reset_windows");
						}
						else if( (!("WINDOWSDOMAIN").equalsIgnoreCase(type) && type.indexOf("WINDOWS") <= -1) && (type.indexOf("LINUX") <= -1)  )
						{
							message =  I18NUserUtil.getMsg("java.ChangePassword.1_Agentless_mode_is_not", type1);
						}
				}
			}

			if(doReset)
			{
				// ResetPlugin and custom CLI sync types look up the handler by the raw OS type;
				// other sync types are mapped to an OS name first.
				String implClassOsName = type1;
				if(!"ResetPlugin".equals(syncType) && !CLICommandsUtil.isCustomCli(syncType))
				{
					implClassOsName = PasswordResetUtil.getOsNameForGivenSyncType(syncType);	
				}
				String implClass = PasswordResetUtil.getResetImplementationClassGivenOsName(implClassOsName, true);

				// A missing, empty or "none" handler class is tolerated only for custom CLI and
				// for gateway-mapped resources, which can run without a resolved class.
				if(!isCustomCli && !isResourceMappedWithAG && (implClass == null || "".equals(implClass) || "none".equals(implClass))) //No I18N
				{
					message = I18NUserUtil.getMsg("java.resetHandler.No_implClass_found");
				}
				else
				{
					RemotePasswordReset resetHandler = null;
					try
					{
						// The command-set handler takes precedence over the resolved class
						// whenever a nonzero set id exists.
						if(setId != null && setId.longValue() != 0)
						{
							resetHandler = new CustomCLIPasswordReset();
						}
						else
						{
							// The SAP check throws a RuntimeException with the marker message, and
							// the RuntimeException catch below turns it into the missing-library
							// audit text.
							if("sap".equals(syncType.toLowerCase()) && !PasswordResetUtil.isSAPJARAvailable())
							{
								throw new RuntimeException("MISSING_SAP_LIBRARY");
							}
							resetHandler = PasswordResetUtil.getReserHandlerInstance(implClass);
							// A null handler is accepted only for ResetPlugin on a gateway-mapped
							// resource, which goes through constructPluginJson instead. Every
							// other case throws ClassNotFoundException, which maps to exception
							// string 3.
							if(resetHandler == null)
							{
								if("ResetPlugin".equals(syncType))
								{
									if(isResourceMappedWithAG == false)
									{
										throw new ClassNotFoundException();
									}
								}
								else
								{
									throw new ClassNotFoundException();
								}
							}
						}
						
						log.log(Level.FINEST, "Going to do password reset for Host Name, Account Name, Sync Type : {0}, {1}, {2}", new String[]{hostName, account, syncType});
						// The direct path applies to resources not mapped to a gateway. On success
						// it marks remotePasswdSync and pushes the new password to integration
						// apps with the flag true; on failure it uses the handler's own error
						// message.
						if(isResourceMappedWithAG == false)
						{
							boolean isResetDone = resetHandler.changeRemotePassword(resetMap);
							if(isResetDone)
							{
								
								message =  "SUCCESS"; //No I18N
								remotePasswdSync = true;
								JSONObject inputObject = IntegrationDataHandler.constructJSONObjectForPwdResetNotifyIntegrations(accountId, resourceId, loginName, ipAddress, hostName, account, newPassword, syncType);
								IntegrationPasswordResetHandler.syncPasswordToIntegrationApps(inputObject,true);
							}
							else
							{
								message = resetHandler.getErrorMessage();
							}
						}
						else if(remote != null) //Resource mapped with gateway
						{
							if(AppGatewayServerUtils.isGatewayDisabled(resourceId))
							{
								message = I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.AppGateway_disabled");
							}
							else
							{
								// For ResetPlugin a CHANGE_PASSWORD plugin job is queued and
								// "APPGATEWAY" is returned at once, leaving the stored password,
								// audits and the provisional row for the gateway job to finish.
								if("ResetPlugin".equals(syncType))
								{
									RemoteHelper.constructPluginJson(implClass, resetMap,"resetPluginPasswordReset",AppGatewayJobType.CHANGE_PASSWORD);
									message =  "APPGATEWAY"; //No I18N
									return message;
								}
								else {
	
									boolean isResetDone = resetHandler.changeRemotePassword(resetMap);
	
									// Success returns "APPGATEWAY" at once for the same reason. On
									// failure the provisional row is deleted here, and the cleanup
									// at the end keeps its delete flag false for this gateway
									// case, so the row is deleted only once.
									if(isResetDone)
									{
										message =  "APPGATEWAY"; //No I18N
										return message;
									}
									else
									{
										message = resetHandler.getErrorMessage();
										if(pwdHisRow != null)
										{
											log.log(Level.FINEST,"Going to delete the temp pwd history row which contains the generated password for account {0}", account);
											tempPwdHisDataObj.deleteRow(pwdHisRow);
											PersistenceHandler.persistence.update(tempPwdHisDataObj);
										}
									}
								}
							}
						}
					}
					catch(NoClassDefFoundError er)
					{
						log.log(Level.SEVERE,er.getMessage(),er);
		    			message = HelpDeskExceptionConstants.getExceptionString(11);
		    		}
		    		catch(Error er)
		    		{
		    			log.log(Level.SEVERE,er.getMessage(),er);
		    			message = HelpDeskExceptionConstants.getExceptionString(12);
		    		}
		    		catch(ClassNotFoundException ex)
					{
						log.log(Level.SEVERE,ex.getMessage(),ex);
						message = HelpDeskExceptionConstants.getExceptionString(3);
					}
					catch(ClassCastException ex)
		    		{
		    			log.log(Level.SEVERE,ex.getMessage(),ex);
		    			message = HelpDeskExceptionConstants.getExceptionString(4);
		     		}
		    		catch(RuntimeException ex)
		    		{
		    			log.log(Level.SEVERE,ex.getMessage(),ex);
		    			// The marker thrown for a missing SAP library gets its own message; any
		    			// other runtime failure maps to exception string 5.
		    			if("MISSING_SAP_LIBRARY".equals(ex.getMessage()))
		    			{
		    				message = I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Missing_sap_library_audit_reason");
		    			}
		    			else{
		    				message = HelpDeskExceptionConstants.getExceptionString(5);
		    			}
		    		}
		    		catch(Exception ex)
		    		{
		    			log.log(Level.SEVERE,ex.getMessage(),ex);
		    			message = HelpDeskExceptionConstants.getExceptionString(10);
		    		}
				}
			}

		}
		catch(java.lang.ClassNotFoundException cne){
			message = cne.getMessage();
			if(message != null && message.indexOf("com.mysql.jdbc.Driver") != -1)
			{
				message = I18NUserUtil.getMsg("java.sqlPasswords.no_jar_found");
			}
			reason = message;
		}
		catch(Exception ex){
			// A null exception message becomes the generic error text. LDAP result codes are found
			// by substring: for example, "[LDAP: error code 49 - Invalid Credentials]" becomes the
			// first LDAP message and code 32 becomes the second.
			message = ex.getMessage();
			if(message == null)
			{
				message = I18NUserUtil.getMsg("java.PMPReportUtils.Error_occurred_while_changing_domain");
			}
			if(message != null && message.indexOf("LDAP: error code 49") != -1)
			{
				message = I18NUserUtil.getMsg("java.ChangePassword.Error1_occurred_while_changing_ldap");
			}
			if(message != null && message.indexOf("LDAP: error code 32") != -1)
			{
				message = I18NUserUtil.getMsg("java.ChangePassword.Error2_occurred_while_changing_ldap");
			}
			reason =message;
		}
		// The literal "FAILURE", for example from a handler's getErrorMessage, is replaced by the
		// credentials-not-supplied text.
		if(message != null && message.equals("FAILURE"))
		{
			message = I18NUserUtil.getMsg("java.ChangePassword.1_Credentials_not_supplied_for");
		}
		// The agent schedule time matters only for the one-way agent branch below.
		Long scheduleTime = AgentPasswordResetHandler.getAgentScheduleTime(dnsName,resourceId);
		// Agent fallback runs only when remote is set, the direct reset did not succeed, and the
		// upper-cased sync type is exactly WINDOWS, LINUX or WINDOWSDOMAIN. Gateway successes have
		// already returned and never get here.
		if(remote != null && !remotePasswdSync && (type.equalsIgnoreCase("WINDOWS") || type.equalsIgnoreCase("LINUX") || type.equalsIgnoreCase("WINDOWSDOMAIN"))) 		//No I18N
		{
			boolean agentType = AgentPasswordResetHandler.getIsOneWayAgent(dnsName,resourceId);
			// A two-way agent changes the password synchronously. On "SUCCESS" the new password is
			// stored, passwordChanged is audited with the current time, the old password goes into
			// history tagged 6 and linked to that audit, a retrieval audit is added when
			// pviewStatus is "true", and PASS_CHANGED is notified.
			if(!agentType)
			{
				String result = PersistenceHandler.ChangeAgentPassword(account,hostName,dnsName,newPassword,false);
				if(result != null && result.equals("SUCCESS"))
				{
					Long currentTime = System.currentTimeMillis();
					PersistenceHandler.ChangePassword(account,hostName,oldPassword,newPassword, notes,loginName,ipAddress);
					String tempNote = "";
					if(notes != null && !notes.equals(""))
					{
						tempNote = I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", notes);
					}
					DataObject auditDO = PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChanged,I18NUserUtil.getMsg("java.ChangePassword.Password_changed_remotely")+"." + tempNote,null,currentTime,userClient);
					AutoLogonHelperUtil.updatePasswordHistory(oldPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(6L),auditDO);
					message = "SUCCESS"; //No I18N
					if(pviewStatus != null && pviewStatus.equals("true"))
					{
						PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordRetrieved,I18NUtil.getMsg("java.ChangePassword.Auto_generated_password_retrieved_or"),null,null,userClient);
					}
			 		PasswordActionNotify.updatePasswordAction(new Long(accountId), "PASS_CHANGED", null, loginName, ipAddress, currentTime, notes); //No I18N
			 	}
			 	else {
			 		// The agent failure text loses its HTML so the audit is plain text, with <br>
			 		// turned into a line break. For example, "Failed<br><b>x</b>" becomes "Failed"
			 		// followed by a line break and "x". The new password is kept in history tagged
			 		// -4 and linked to the failure audit.
			 		reason = message;
					reason=reason.replaceAll("<br>","\n");
					reason=reason.replaceAll("<b>","");
					reason=reason.replaceAll("</b>","");
					reason=reason.replaceAll("</li>","");
			 		DataObject auditDO = PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChangeFailed,reason,null,null,userClient);
			 		AutoLogonHelperUtil.updatePasswordHistory(newPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(-4L),auditDO);
				 }
			}
			else if(agentType && scheduleTime != null)
			{
				Long agentId = AgentPasswordResetHandler.getAgentIDFromResourceID(resourceId);
				boolean isDisassociated = false;
				if(agentId != null)
				{
					isDisassociated = AgentUtil.getInstance().isAgentDisassociated(agentId, null);
				}
				// A disassociated agent gets nothing queued, and the call returns "AGENT_DROPPED".
				if(isDisassociated)
				{
					message = "AGENT_DROPPED"; //No I18N
				}
				else{
					// notes becomes "" so that Properties.setProperty and the contains checks
					// below always receive a non-null string.
					if(notes == null)
					{
						notes = "";
					}
					Properties passwordProp = new Properties();
					passwordProp.setProperty("HostName",hostName); //No I18N
					passwordProp.setProperty("Account", account); //No I18N
					passwordProp.setProperty("NewPassword", newPassword); //No I18N
					passwordProp.setProperty("Notes", notes); //No I18N
					passwordProp.setProperty("Remote", remote); //No I18N
					passwordProp.setProperty("LoginName", loginName); //No I18N
					passwordProp.setProperty("IpAddress", ipAddress); //No I18N
					if(pviewStatus != null)
					{
						passwordProp.setProperty("pviewStatus", pviewStatus); //No I18N
					}
					else {
						passwordProp.setProperty("pviewStatus", "false"); //No I18N
					}
					passwordProp.setProperty("OldPassword", oldPassword); //No I18N
					// The provisional history id travels with the agent job, and the cleanup at
					// the end keeps that row for agent-associated resources.
					if(passwdHistoryId != null)
					{
						passwordProp.setProperty("pwdHistoryId", passwdHistoryId.toString()); //No I18N
					}
					// The result of initiateAgentOperation becomes the return value. The
					// properties are recorded for later completion only when the operation reports
					// "AGENT_SUCCESS".
					message = PersistenceHandler.initiateAgentOperation(accountId, newPassword, passwordProp, "CHANGEPASSWORD", false);

					AgentPasswordResetHandler passwdResetHandler = new AgentPasswordResetHandler();
					if("AGENT_SUCCESS".equals(message))
					{
						passwdResetHandler.addPasswordProps(accountId, passwordProp);
					}

					// Because the agent has only been triggered, a note that says the password was
					// "changed" is audited with its "change triggered" counterpart. The first
					// matching phrase wins, and any other note is audited unchanged as
					// passwordTriggered.
					String auditNotes = notes;
					if (notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_as_it_was"))) 	{
						auditNotes = I18NUtil.getMsg("java.ChangePassword.Password_change_triggered_as_it_was");
					} else if (notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_during_scheduled_password"))) {
						auditNotes = I18NUtil.getMsg("java.ChangePassword.Password_change_triggered_during_scheduled_password");
					} else if (notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_share_permission"))){
						auditNotes = I18NUtil.getMsg("java.ChangePassword.Password_change_triggered_after_share_permission");
					} else if(notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_expiry"))) {
						auditNotes = I18NUtil.getMsg("java.ChangePassword.Password_change_triggered_after_expiry");
					}

					PersistenceHandler.resourceAudit(hostName, account, loginName, ipAddress, AuditConstants.passwordTriggered, auditNotes, null, null,clientType);
				}
			}
		}
		else if(remote == null)
		{
			Long currentTime = System.currentTimeMillis();
			boolean isChanged = PersistenceHandler.ChangePassword(account,hostName,oldPassword,newPassword,notes,loginName,ipAddress,false,false);

			if(isChanged)
			{
				JSONObject inputObject = IntegrationDataHandler.constructJSONObjectForPwdResetNotifyIntegrations(accountId, resourceId, loginName, ipAddress, hostName, account, newPassword, syncType);
				IntegrationPasswordResetHandler.syncPasswordToIntegrationApps(inputObject,false);
			}

			String tempNote = "";
			if(notes != null && !notes.equals(""))
			{
				tempNote = I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", notes);
			}
			DataObject auditDO = PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChanged,I18NUserUtil.getMsg("java.ChangePassword.Password_changed_locally")+"." + tempNote,null,currentTime,userClient);
			DataObject updatedPwdHisDataObj = AutoLogonHelperUtil.updatePasswordHistory(oldPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(1L),auditDO);

			if(updatedPwdHisDataObj.containsTable("Ptrx_PasswordHistory"))
			{
				Row updatedPwdHisRow = updatedPwdHisDataObj.getFirstRow("Ptrx_PasswordHistory");
				Long updatedPwdHisId = updatedPwdHisRow.getLong("PASSWDID");
				ListenerUtil.initiateListener(hostName, account, newPassword, resourceId, accountId, loginName, ipAddress, oldPassword,false, updatedPwdHisId);
			}

			message = "SUCCESS"; //No I18N

			PasswordActionNotify.updatePasswordAction(new Long(accountId), "PASS_CHANGED", null, loginName, ipAddress, currentTime,notes); //No I18N

		}
		else if(!remotePasswdSync)
		{
			if("".equals(reason) && message != null)
			{
				reason = message;
			}
			// For office365 the audit reason is always the credentials-required text, whatever the
			// handler reported.
			if("office365".equals(syncType))
			{
				reason = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
			}
			 DataObject auditDO = PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChangeFailed,reason,null,null,userClient);
			 AutoLogonHelperUtil.updatePasswordHistory(newPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(-1L),auditDO);
		}

		// Bookkeeping after a successful direct reset: store the new password, sync integrations
		// with the flag false, audit the remote change, write the old password into history tagged
		// 2, add a retrieval audit when pviewStatus is "true", and notify PASS_CHANGED.
		if(remote != null && remotePasswdSync)
		{
			Long currentTime = System.currentTimeMillis();
			boolean isChanged = PersistenceHandler.ChangePassword(account,hostName,oldPassword,newPassword,notes,loginName,ipAddress);

			if(isChanged)
			{
				JSONObject inputObject = IntegrationDataHandler.constructJSONObjectForPwdResetNotifyIntegrations(accountId, resourceId, loginName, ipAddress, hostName, account, newPassword, syncType);

				IntegrationPasswordResetHandler.syncPasswordToIntegrationApps(inputObject,false);
			}

			String tempNote = "";
			if(notes != null && !notes.equals(""))
			{
				tempNote = I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", notes);
			}
			DataObject auditDO = PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChanged,I18NUserUtil.getMsg("java.ChangePassword.Password_changed_remotely")+"." + tempNote,null,currentTime,userClient);
			
			AutoLogonHelperUtil.updatePasswordHistory(oldPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(2L),auditDO);

			message = "SUCCESS"; //No I18N
			if(pviewStatus != null && pviewStatus.equals("true"))
			{
				PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordRetrieved,I18NUtil.getMsg("java.ChangePassword.Auto_generated_password_retrieved_or"),null,null,userClient);
			}
			PasswordActionNotify.updatePasswordAction(new Long(accountId), "PASS_CHANGED", null, loginName, ipAddress, currentTime, notes); //No I18N
		}

		//delete the temp pwd history row which has the generated password
		if(pwdHisRow != null)
		{
			// The provisional row is kept when a later completion may use it: remote set, and
			// either a reset was attempted or a Windows sync type was requested on a non-Windows
			// server, on an agent or gateway resource; or a store-only change whose listener mode
			// is above 1 on such a resource. Example: remote "on", a Linux agent resource and
			// doReset true keep the row, while remote null with no agent and no gateway deletes
			// it.
			boolean isDeleteHistoryRow = true, isAgentResource = false;
			isAgentResource = AgentDBUtil.isResourceAgentAssociated(resourceId);
			Long listenerMode = ListenerUtil.getPreListenerModefromResourceId(resourceId);
			if((remote != null) && (doReset || (("Windows".equalsIgnoreCase(syncType) || "WindowsDomain".equalsIgnoreCase(syncType)) && !ClientUtil.isWindows)) && (isAgentResource || isResourceMappedWithAG))
			{
				isDeleteHistoryRow = false;
			}
			if(remote == null && ((listenerMode != null) && (listenerMode > 1)) && (isAgentResource || isResourceMappedWithAG))
			{
				isDeleteHistoryRow = false;
			}

			if(isDeleteHistoryRow)
			{
				log.log(Level.FINEST,"Going to delete the temp pwd history row which contains the generated password for account {0}", account);
				tempPwdHisDataObj.deleteRow(pwdHisRow);
				PersistenceHandler.persistence.update(tempPwdHisDataObj);
			}
		}

		// The elapsed time is logged only at FINEST and does not affect the result.
		Long endTime = System.currentTimeMillis();
		Long difference = endTime - startTime;
		log.log(Level.FINEST,"Time taken for password Reset : {0}",difference);
		return message;
	}

	/**
	 * Scheduled-task entry with no operator name; see the full overload.
	 */
	public static String ChangeRemotePasswordFromSchTask(String account,String hostName,Long resourceId,Long accountId,String newPassword,String type1,boolean isReset,int resetType,Long groupId,PasswordRotationDetails pwdDetails) throws Exception
	{
		return ChangeRemotePasswordFromSchTask(account, hostName, resourceId, accountId, newPassword, type1, isReset,resetType, groupId, pwdDetails,null);
	}

	/**
	 * Adds an empty audit prefix (reason1) and no shared user name.
	 */
	public static String ChangeRemotePasswordFromSchTask(String account,String hostName,Long resourceId,Long accountId,String newPassword,String type1,boolean isReset,int resetType,Long groupId,PasswordRotationDetails pwdDetails, String operatedName) throws Exception
	{
		return ChangeRemotePasswordFromSchTask(account, hostName, resourceId, accountId, newPassword, type1, isReset,resetType, groupId, pwdDetails,operatedName,"",null);
	}

	/**
	 * Scheduled rotation worker, parallel to the interactive worker but without edition or user
	 * permission checks. It uses the access-control state of the scheduling user, derives notes
	 * and the notification task from resetType, runs pre and post hooks around a direct reset,
	 * prefixes every audit with reason1 and tags it with sharedUserName. pwdDetails is
	 * dereferenced at entry, so callers must pass it.
	 */
	public static String ChangeRemotePasswordFromSchTask(String account,String hostName,Long resourceId,Long accountId,String newPassword,String type1,boolean isReset,int resetType,Long groupId,PasswordRotationDetails pwdDetails, String operatedName,String reason1, String sharedUserName) throws Exception
	{
		// A positive related task-audit id and its table id are placed in PMPThreadLocal custom
		// variables for the current thread before any audit is written.
		if(pwdDetails.getRelatedTaskAuditId()>0)
		{
			PMPThreadLocal.setCustomVariablesElement("TASKAUDITID",String.valueOf(pwdDetails.getRelatedTaskAuditId()));
			PMPThreadLocal.setCustomVariablesElement("TASKAUDITTABLEID",String.valueOf(pwdDetails.getRelatedTaskAuditTableId()));
		}
		String notes = I18NUserUtil.getMsg("java.ChangePassword.Password_changed_during_scheduled_password");
		// Scheduled changes target the remote system by default. They store locally only when the
		// resource has no sync available and the system property bulkreset.local is "true".
		String remote = "on";
		boolean isSyncAvailable = PasswordRotationUtil.isResourceSyncAvailable(resourceId);
		if(isSyncAvailable == false)
		{
			String bulkResetLocal = PasstrixliteUtil.getSystemProperty("bulkreset.local");
			if("true".equals(bulkResetLocal))
			{
				remote = null;
			}
		}
		// When the shared-password-reset flag reads "TRUE", audits name the owning user; otherwise
		// they name "System".
		Object isUserSharedPassReset = PasswordRotationUtil.userSharedPassReset.get();
		boolean isOneClickUserPasswordsReset = isUserSharedPassReset != null && isUserSharedPassReset.equals("TRUE");
		String loginName = isOneClickUserPasswordsReset ? PMPUtils.getUserAuditName(pwdDetails.getUserId()) : "System";
		String ipAddress = "localhost";
		// stat defaults to true here, unlike the interactive worker, so a null or 0 account id
		// skips the dormant check and only the disabled-resource test applies.
		boolean stat = true;

		if (accountId != null && accountId != 0){
			stat = PMPUtils.getAccountStat(String.valueOf(accountId));
		}
		if(!stat || ResourceUtils.isResourceDisabled(resourceId)){
			PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChangeFailed,I18NUtil.getMsg("java.ChangePassword.Password_change_disabled"),null,null);
			return I18NUserUtil.getMsg("java.ChangePassword.Operation_is_not_allowed_for_dormant_account");
		}

		String message = I18NUserUtil.getMsg("java.CustomImportResourcesAction.FAILURE");
		String reason = "";
		String type = "";
		String notifyResGrpId = null;
		if(groupId != null)
		{
			notifyResGrpId = groupId.toString();
		}

		String syncType = ResourceUtils.getSyncType(type1);
		String resType = PersistenceHandler.getOSType(resourceId);
		Long osId = PersistenceHandler.getOsId(resType);
        type = syncType.toUpperCase(); //No I18N

		// isReset is overwritten to true, so every success path below sends the action
		// notification.
		isReset = true;

		// resetType chooses the notification task and the notes: 0 keeps PASS_CHANGED with the
		// scheduled-rotation notes, 1 to 6 select share-permission tasks, 7 expiry, and 8
		// violation. Value 9 changes only the notes and keeps PASS_CHANGED. Example: resetType 3
		// gives PASS_ASHARCHANGED with the share-permission notes.
		String resetTypeTask = "PASS_CHANGED";
		if (resetType != 0 && resetType == 1){
			resetTypeTask = "PASS_RSHARCHANGED";
			notes = I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_share_permission");
		}
		if (resetType != 0 && resetType == 2){
			resetTypeTask = "PASS_RGSHARCHANGED";
			notes = I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_share_permission");
		}
		if (resetType != 0 && resetType == 3){
			resetTypeTask = "PASS_ASHARCHANGED";
			notes = I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_share_permission");
		}
		if (resetType != 0 && resetType == 4){
			resetTypeTask = "PASS_RUGSHARCHANGED";
			notes = I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_share_permission");
		}
		if (resetType != 0 && resetType == 5){
			resetTypeTask = "PASS_RGUGSHARCHANGED";
			notes = I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_share_permission");
		}
		if (resetType != 0 && resetType == 6){
			resetTypeTask = "PASS_AUGSHARCHANGED";
			notes = I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_share_permission");
		}
		if (resetType != 0 && resetType == 7){
			resetTypeTask = "PASS_EXCHANGED";
			notes = I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_expiry");
		}
		if (resetType != 0 && resetType == 8){
			resetTypeTask = "PASS_VIOLCHANGED";
			notes = I18NUserUtil.getMsg("java.ChangePassword.Password_changed_as_it_was");
		}
		if (resetType != 0 && resetType == 9){
			notes = I18NUserUtil.getMsg("java.ChangePassword.Password_changed_as_it_was_offline");
		}

		Column col = new Column("Ptrx_ResourceSync","RESOURCEID"); //No I18N
		Criteria crit = new Criteria(col,resourceId,0);

		PersistenceHandler.getObjects("Ptrx_ResourceSync",crit);

		Properties resetMap = null;

		String tempNote = "";
		boolean remotePasswdSync = false;

		String dnsName = PersistenceHandler.getDNSName(resourceId);

		Long passwdId = PersistenceHandler.getPasswordId(accountId);
		String oldPassword = PersistenceHandler.getPassword(passwdId);


		log.log(Level.FINEST,"Going to update dummy password in ChangeRemotePasswordFromSchTask for account {0}", account);
		// A provisional history row with the new password, tagged -4, is written exactly as in the
		// interactive worker, and its id is carried in resetMap and the listener call.
		DataObject tempPwdHisDataObj = AutoLogonHelperUtil.updatePasswordHistory(newPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(-4L),null);
		Row pwdHisRow = null;
		Long passwdHistoryId = null;

		if(tempPwdHisDataObj.containsTable("Ptrx_PasswordHistory"))
		{
			pwdHisRow = tempPwdHisDataObj.getFirstRow("Ptrx_PasswordHistory");
			passwdHistoryId = pwdHisRow.getLong("PASSWDID");
		}

		log.log(Level.FINEST, "Going to change password reset for Host {0} - Acc Name {1} - Sync {2}", new String[]{hostName, account, syncType});
			resetMap = new Properties();
			resetMap.put("RESOURCEID", resourceId);
			resetMap.put("ACCOUNTID", accountId);
			resetMap.put("OLDPASSWORD", oldPassword);
			resetMap.put("NEWPASSWORD", newPassword);
			resetMap.put("SYNCTYPE", syncType);
			resetMap.put("RESOURCENAME", hostName);
			resetMap.put("DNSNAME", dnsName);
			resetMap.put("ACCOUNTNAME", account);
			resetMap.put("OSTYPE", type1);
			resetMap.put("NOTES", notes);
			resetMap.put("LOGINNAME", loginName);
			resetMap.put("IPADDRESS", ipAddress);
			resetMap.put("OSID", osId);
			// The rotation details, and the group id when one is given, travel to the handler in
			// resetMap; ISSCHEDULE is set only when the details carry an instance id.
			if(pwdDetails != null)
			{
				resetMap.put("PWDDETAILS",pwdDetails);
				if(groupId != null)
				{
					resetMap.put("GROUPID", groupId);
				}
			}
			resetMap.put("RESOURCEDETAILS" , ResourceUtils.getResourceDetails(resourceId, (byte) 0));

			if(pwdDetails.getInstanceId() != null)
			{
				resetMap.put("ISSCHEDULE", true);
			}
			resetMap.put("passwdHistoryId", passwdHistoryId);

			boolean isDeletePasswordHistory= remote == null ? true : false;

			ListenerUtil.initiateListener(hostName, account, newPassword, resourceId, accountId, loginName, ipAddress, oldPassword,true, passwdHistoryId, isDeletePasswordHistory);
		


		// The access check uses the scheduling user's name, falling back to operatedName when that
		// name is blank; the audits keep using loginName.
		String schUserName = null;
		if(pwdDetails != null)
			schUserName = pwdDetails.getUserName();
		else
			schUserName = operatedName;
		if((schUserName == null || (schUserName != null && schUserName.trim()
				.equals("")))
				&& operatedName != null)
			schUserName = operatedName;
		Long schUserId = PersistenceHandler.getUserId(schUserName);

		boolean doReset = true;
		boolean isResourceMappedWithAG = AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId);

        try {

        	// Unless the access-control state is the permitted one, the matching localized message
        	// is returned before any reset, with no audit written.
        	int status = AccessControlUtils.isChangePasswordAllowed(passwdId, schUserId);
			boolean isAccessAllowed = false;

			if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber)
			{
				message = I18NUserUtil.getMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
			}
			else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber)
			{
				message = I18NUserUtil.getMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
			}
			else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber)
			{
				message = I18NUserUtil.getMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
			}
			else if (status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber)
			{
				message = I18NUserUtil.getMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
			}
			else
			{
				isAccessAllowed = true;
			}

			if(!isAccessAllowed)
			{
				return message;
			}

			Long setId = CLICommandsUtil.getSetIdByAccId(accountId);

			if(setId != null)
			{
				resetMap.put("SETID", setId);
			}

			boolean isCustomCli = "CustomCli".equals(syncType) ? true : false;
			Long setIdNull = 0L;
			// As in the interactive worker, a CustomCli account with set id 0 returns the
			// not-mapped message.
			if(isCustomCli && setId.equals(setIdNull))
			{
				message = I18NUserUtil.getMsg("java.cli.cmdset_not_mapped");
				return message;
			}

			boolean AGResetSupported =	isResourceMappedWithAG ? AppGatewayTaskUtils.isAGSupported(type1, AppGatewayMappingUtils.getGatewayIdMappedWithResource(resourceId)) : false;
			// Because && binds tighter than ||, the remote check here applies only to the
			// CustomCli term, so agentless support alone enables the reset even in store-only
			// mode.
			boolean isResetSupportedForPam = PasswordResetUtil.isAgentLessResetSupported(type1, syncType) || "CustomCli".equals(syncType) && remote != null;
			
			if(isResourceMappedWithAG)
			{
				if(AGResetSupported == false)
				{
					message =  I18NUserUtil.getMsg("java.application_gateway.os_notSupported");
					doReset = false;	
				}
			}
			else
			{
				if(!isResetSupportedForPam)
				{
						doReset = false;
						if(((!ClientUtil.isWindows && "WINDOWSDOMAIN".equalsIgnoreCase(type)) ))
						{
							message =  I18NUserUtil.getMsg("java.ChangePassword.1_Can_not_reset_windows");
						}
						else if((!ClientUtil.isWindows && "WINDOWS".indexOf(type) > -1)&& !("WindowsDomain".equalsIgnoreCase(type)))
						{
							message =  I18NUserUtil.getMsg("java.ChangePassword.1_Can_not_reset_windows");
						}
						else if( (!("WINDOWSDOMAIN").equalsIgnoreCase(type) && type.indexOf("WINDOWS") <= -1) && (type.indexOf("LINUX") <= -1)  )
						{
							message =  I18NUserUtil.getMsg("java.ChangePassword.1_Agentless_mode_is_not", type1);
						}
				}
			}
			
			if(doReset)
			{
				String implClassOsName = type1;
				if(!"ResetPlugin".equals(syncType) && !CLICommandsUtil.isCustomCli(syncType))
				{
					implClassOsName = PasswordResetUtil.getOsNameForGivenSyncType(syncType);	
				}
				String implClass = PasswordResetUtil.getResetImplementationClassGivenOsName(implClassOsName, true);
				// Unlike the interactive worker, gateway mapping does not excuse a missing handler
				// class here; only custom CLI does.
				if(!isCustomCli && (implClass == null || "".equals(implClass) || "none".equals(implClass))) //No I18N
				{
					message = I18NUserUtil.getMsg("java.resetHandler.No_implClass_found");
				}
				else
				{
					RemotePasswordReset resetHandler = null;
					try
					{

						if(setId != null && setId.longValue() != 0)
						{
							resetHandler = new CustomCLIPasswordReset();
						}
						else
						{
							if("sap".equals(syncType.toLowerCase()) && !PasswordResetUtil.isSAPJARAvailable())
							{
								throw new RuntimeException("MISSING_SAP_LIBRARY");
							}
							resetHandler = PasswordResetUtil.getReserHandlerInstance(implClass);
							// Any null handler raises ClassNotFoundException here, including
							// ResetPlugin on gateway-mapped resources.
							if(resetHandler == null)
							{
								throw new ClassNotFoundException();
							}
						}
						
						preResetJobs(resetMap);

						if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId) == false)
						{
							boolean isResetDone = resetHandler.changeRemotePassword(resetMap);
							postResetJobs(isResetDone,resetMap);
							// On success the password is synced to integrations with the flag true
							// here, and the success bookkeeping below does not sync again.
							if(isResetDone)
							{
								message =  "SUCCESS"; //No I18N
								remotePasswdSync = true;
								JSONObject inputObject = IntegrationDataHandler.constructJSONObjectForPwdResetNotifyIntegrations(accountId, resourceId, loginName, ipAddress, hostName, account, newPassword, syncType);
								IntegrationPasswordResetHandler.syncPasswordToIntegrationApps(inputObject,true);
							}
							else
							{
								message = resetHandler.getErrorMessage();
							}
						}
						else
						{
							// Gateway-mapped resources are contacted whatever the remote mode, and
							// success returns "APPGATEWAY" at once so the gateway job finishes the
							// bookkeeping.
							if(AppGatewayServerUtils.isGatewayDisabled(resourceId))
							{
								message = I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.AppGateway_disabled");
							}
							else
							{
								boolean isResetDone = resetHandler.changeRemotePassword(resetMap);
								if(isResetDone)
								{
									message =  "APPGATEWAY"; //No I18N
									return message;
								}
								else
								{
									message = resetHandler.getErrorMessage();
								}
							}
						}
					}
					catch(NoClassDefFoundError er)
					{
						log.log(Level.SEVERE,er.getMessage(),er);
		    			message = HelpDeskExceptionConstants.getExceptionString(11);
		    		}
		    		catch(Error er)
		    		{
		    			log.log(Level.SEVERE,er.getMessage(),er);
		    			message = HelpDeskExceptionConstants.getExceptionString(12);
		    		}
		    		catch(ClassNotFoundException ex)
					{
						log.log(Level.SEVERE,ex.getMessage(),ex);
						message = HelpDeskExceptionConstants.getExceptionString(3);
					}
					catch(ClassCastException ex)
		    		{
		    			log.log(Level.SEVERE,ex.getMessage(),ex);
		    			message = HelpDeskExceptionConstants.getExceptionString(4);
		     		}
					 catch(RuntimeException ex)
			        {
						 log.log(Level.SEVERE,ex.getMessage(),ex);
						 if("MISSING_SAP_LIBRARY".equals(ex.getMessage()))
							{
								message = I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Missing_sap_library_audit_reason");
							}
							else{
								message = HelpDeskExceptionConstants.getExceptionString(5);
							}
			    	}
			    	catch(Exception ex)
			    	{
			    		log.log(Level.SEVERE,ex.getMessage(),ex);
			    		message = HelpDeskExceptionConstants.getExceptionString(10);
			    	}
				}

			}
		}
		catch(Exception ex)
		{
			message = ex.getMessage();
			if(message == null)
			{
				message = I18NUserUtil.getMsg("java.PMPReportUtils.Error_occurred_while_changing_domain");
			}
			if(message != null && message.indexOf("LDAP: error code 49") != -1)
			{
				message = I18NUserUtil.getMsg("java.ChangePassword.Error1_occurred_while_changing_ldap");
	    	}
			if(message != null && message.indexOf("LDAP: error code 32") != -1)
			{
				message = I18NUserUtil.getMsg("java.ChangePassword.Error2_occurred_while_changing_ldap");
			}
			reason =message;
		}
		if(message.equals("FAILURE"))
		{
			message = I18NUserUtil.getMsg("java.ChangePassword.1_Credentials_not_supplied_for");
		}
		Long scheduleTime = AgentPasswordResetHandler.getAgentScheduleTime(dnsName,resourceId);
		boolean pviewStatus=false;
		if(pwdDetails!=null)
			pwdDetails.getPasswordViewStatus();

		// Agent fallback as in the interactive worker, but the agent change and the store pass
		// true, history is tagged 5 on success and -3 on failure, and every audit carries the
		// reason1 prefix and sharedUserName.
		if(remote != null && !remotePasswdSync && (type.equalsIgnoreCase("WINDOWS") || type.equalsIgnoreCase("LINUX") || type.equalsIgnoreCase("WINDOWSDOMAIN"))) 	//No I18N
		{
			boolean agentType = AgentPasswordResetHandler.getIsOneWayAgent(dnsName,resourceId);
			if(!agentType)
			{
				String result = PersistenceHandler.ChangeAgentPassword(account,hostName,dnsName,newPassword,true);
				if(result != null && result.equals("SUCCESS"))
				{
					Long currentTime = System.currentTimeMillis();
					PersistenceHandler.ChangePassword(account,hostName,oldPassword,newPassword, notes,loginName,ipAddress,true);
					if(notes != null && !"".equals(notes))
					{
						tempNote = I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", notes);
					}
					DataObject auditDO = PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChanged,reason1+I18NUserUtil.getMsg("java.ChangePassword.Password_changed_remotely")+"." + tempNote,sharedUserName);
					AutoLogonHelperUtil.updatePasswordHistory(oldPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(5L),auditDO);
					if(pviewStatus){
						PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordRetrieved,I18NUtil.getMsg("java.ChangePassword.Auto_generated_password_retrieved_or"));
					}
					if(isReset)
					{
						PasswordActionNotify.updatePasswordAction(new Long(accountId), resetTypeTask, notifyResGrpId, loginName, ipAddress, currentTime, notes); //No I18N
				     }
					message = "SUCCESS"; //No I18N
				 }
				 else
				 {
					// The failure text is built by appending the agent-mode notices and the
					// agent's result to the earlier message; tags are then stripped for the audit.
					boolean isLinux = false;
					if(type1 != null && type1.equalsIgnoreCase("LINUX"))
					{
						isLinux = true;
					}
					if(result == null && isLinux)
					{
						message = message + I18NUserUtil.getMsg("java.ChangePassword.brbrTrying_to_use_Agent_Mode_0");
					}
					if(message.equals("FAILURE") && isLinux)
					{
						message = message + I18NUserUtil.getMsg("java.ChangePassword.brbrTrying_to_use_Agent_Modebr") + result;
					}
					else
					{
						message = message + I18NUserUtil.getMsg("java.ChangePassword.brbrTrying_to_use_Agent_Mode_0") + result;
					}
					reason = message;
					reason=reason.replaceAll("<br>","\n");
					reason=reason.replaceAll("<b>","");
					reason=reason.replaceAll("</b>","");
					DataObject auditDO = PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChangeFailed,reason1+reason,sharedUserName);
					AutoLogonHelperUtil.updatePasswordHistory(newPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(-3L),auditDO);
				}
			}
			else if(agentType && scheduleTime != null)
			{
				// The one-way agent job is queued with true, and unlike the interactive worker
				// there is no disassociation check before it.
				Properties passwordProp = new Properties();
				passwordProp.setProperty("HostName",hostName); //No I18N
				passwordProp.setProperty("Account", account); //No I18N
				passwordProp.setProperty("NewPassword", newPassword); //No I18N
				passwordProp.setProperty("Notes", notes); //No I18N
				passwordProp.setProperty("Remote", remote); //No I18N
				passwordProp.setProperty("LoginName", loginName); //No I18N
				passwordProp.setProperty("IpAddress", ipAddress); //No I18N
				passwordProp.setProperty("pviewStatus", Boolean.toString(pviewStatus)); //No I18N
				passwordProp.setProperty("OldPassword", oldPassword); //No I18N
				if(passwdHistoryId != null)
				{
					passwordProp.setProperty("pwdHistoryId", passwdHistoryId.toString()); //No I18N
				}
				message = PersistenceHandler.initiateAgentOperation(accountId, newPassword, passwordProp, "CHANGEPASSWORD", true);

				AgentPasswordResetHandler passwdResetHandler = new AgentPasswordResetHandler();
				if("AGENT_SUCCESS".equals(message))
				{
					passwdResetHandler.addPasswordProps(accountId, passwordProp);
				}

				// Triggered-change notes are translated as in the interactive worker, and the
				// audit gets the reason1 prefix.
				String auditNotes = notes;
				if (notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_as_it_was"))) 	{
					auditNotes = I18NUtil.getMsg("java.ChangePassword.Password_change_triggered_as_it_was");
				} else if (notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_during_scheduled_password"))) {
					auditNotes = I18NUtil.getMsg("java.ChangePassword.Password_change_triggered_during_scheduled_password");
				} else if (notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_share_permission"))){
					auditNotes = I18NUtil.getMsg("java.ChangePassword.Password_change_triggered_after_share_permission");
				} else if(notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_expiry"))) {
					auditNotes = I18NUtil.getMsg("java.ChangePassword.Password_change_triggered_after_expiry");
				}

				PersistenceHandler.resourceAudit(hostName, account, loginName, ipAddress, AuditConstants.passwordTriggered, reason1+auditNotes, sharedUserName);
			}
		}
		else if(remote == null)
		{
			Long currentTime = System.currentTimeMillis();
			PersistenceHandler.ChangePassword(account,hostName,oldPassword,newPassword,notes,loginName,ipAddress,true,false);

			tempNote = "";
			if(notes != null && !notes.equals(""))
			{
				tempNote = I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", notes);
			}
			DataObject auditDO = PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChanged,reason1+I18NUserUtil.getMsg("java.ChangePassword.Password_changed_locally")+"." + tempNote,sharedUserName);
			DataObject updatedPwdHisDataObj = AutoLogonHelperUtil.updatePasswordHistory(oldPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(5L),auditDO);

			if(updatedPwdHisDataObj.containsTable("Ptrx_PasswordHistory"))
			{
				Row updatedPwdHisRow = updatedPwdHisDataObj.getFirstRow("Ptrx_PasswordHistory");
				Long updatedPwdHisId = updatedPwdHisRow.getLong("PASSWDID");
				ListenerUtil.initiateListener(hostName, account, newPassword, resourceId, accountId, loginName, ipAddress, oldPassword, false, updatedPwdHisId);
			}

		     if(pviewStatus){
				PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordRetrieved,reason1+I18NUtil.getMsg("java.ChangePassword.Auto_generated_password_retrieved_or"),sharedUserName);
			 }
		    if(isReset)
			{
		       PasswordActionNotify.updatePasswordAction(new Long(accountId), resetTypeTask, notifyResGrpId, loginName, ipAddress, currentTime, notes);//No I18N
		     }
			message = "SUCCESS"; //No I18N
		}
		else if(!remotePasswdSync)
		{
			 // The catch-block reason is used when it is set; otherwise the failure audit falls
			 // back to message, and the new password is recorded in history tagged -3.
			 if(reason.equals(""))
			 {
				 reason = message;
			 }

			 DataObject auditDO = PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChangeFailed,reason1+reason,sharedUserName);
			 AutoLogonHelperUtil.updatePasswordHistory(newPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(-3L),auditDO);
		}
		// Bookkeeping after a successful direct reset: store with true, audit the remote change
		// with the reason1 prefix, write the old password into history tagged 5, and notify with
		// resetTypeTask and the group id.
		if(remote != null && remotePasswdSync)
		{
			Long currentTime = System.currentTimeMillis();
			PersistenceHandler.ChangePassword(account,hostName,oldPassword,newPassword,notes,loginName,ipAddress,true);

			tempNote = "";
			if(notes != null && !notes.equals(""))
			{
				tempNote = I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", notes);
			}
			DataObject auditDO = PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordChanged,reason1+I18NUserUtil.getMsg("java.ChangePassword.Password_changed_remotely")+"." + tempNote,sharedUserName);
			AutoLogonHelperUtil.updatePasswordHistory(oldPassword,resourceId,accountId,notes,loginName,ipAddress,new Long(5L),auditDO);
			if(pviewStatus){
				PersistenceHandler.resourceAudit(hostName,account,loginName,ipAddress,AuditConstants.passwordRetrieved,reason1+I18NUtil.getMsg("java.ChangePassword.Auto_generated_password_retrieved_or"),sharedUserName);
			}
			if(isReset)
			{
				PasswordActionNotify.updatePasswordAction(new Long(accountId),resetTypeTask, notifyResGrpId, loginName, ipAddress, currentTime, notes); //No I18N
			}
			message = "SUCCESS"; //No I18N
		}
		//delete the temp pwd history row which has the generated password
		if(pwdHisRow != null)
		{
			// Same keep-or-delete rule for the provisional row as in the interactive worker, using
			// this method's doReset and gateway mapping.
			boolean isDeleteHistoryRow = true, isAgentResource = false;
			isAgentResource = AgentDBUtil.isResourceAgentAssociated(resourceId);
			Long listenerMode = ListenerUtil.getPreListenerModefromResourceId(resourceId);
			if((remote != null) && (doReset || (("Windows".equalsIgnoreCase(syncType) || "WindowsDomain".equalsIgnoreCase(syncType)) && !ClientUtil.isWindows)) && (isAgentResource || isResourceMappedWithAG))
			{
				isDeleteHistoryRow = false;
			}
			if(remote == null && ((listenerMode != null) && (listenerMode > 1)) && (isAgentResource || isResourceMappedWithAG))
			{
				isDeleteHistoryRow = false;
			}

			if(isDeleteHistoryRow)
			{
				log.log(Level.FINEST,"Going to delete the temp pwd history row which contains the generated password for account {0}", account);
				tempPwdHisDataObj.deleteRow(pwdHisRow);
				PersistenceHandler.persistence.update(tempPwdHisDataObj);
			}
		}
		return message;
	}


	private static void preResetJobs(Properties resetData)
	{
		
		
	}
	private static void postResetJobs(boolean isResetDone,Properties resetData)
	{
		
		
	}
}
