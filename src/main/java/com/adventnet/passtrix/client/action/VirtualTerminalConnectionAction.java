/*
 * Handles a request to open a terminal session on a resource, using either a stored account or the
 * user's own logged-in identity, and then forwards to the terminal player page. It checks access
 * and command-control rules and builds a Credentials array, with landing-server hops in front when
 * configured, which it stores in the session. It then fetches an audit row and stores audit,
 * recording, title and style values as session attributes for the player to read. A rejected
 * request includes the shared error page with an ERROR attribute and returns before the forward. A
 * request with neither accountId nor isLoggedInAccount skips all setup and is forwarded directly.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.client.util.SessionTracker;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Holds no per-request fields, so every value passes between steps and pages through request and
 * session attributes.
 */
public class VirtualTerminalConnectionAction extends Action
{
    private static Logger logger = Logger.getLogger(VirtualTerminalConnectionAction.class.getName());
    /**
     * resourceId is parsed with Long.parseLong before the null check further down, so a missing or
     * non-numeric resourceId throws NumberFormatException here.
     */
    public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
        final String resourceId = request.getParameter("resourceId");
        final boolean isAccNameRequired = ResourceUtils.isAccNameRequiredForLogin(Long.parseLong(resourceId)); 
        // Stored in the session before any check runs, so it is set even for requests that are
        // later rejected.
        PasstrixliteUtil.setSessionDataTypeAttribute(request, "IsAccNameRequired",isAccNameRequired);
        final String accountId = request.getParameter("accountId");
        final String protocol = request.getParameter("PROTOCOL");
        // Boolean.valueOf on a missing parameter gives false, so without the flag the request is
        // treated as a stored-account login.
        final Boolean isLoggedInAccount = Boolean.valueOf(request.getParameter("isLoggedInAccount"));
        final boolean isSSHAutoLogonEnabled = PMPUtils.isSettingEnabled("SSHAUTOLOGON");
        boolean isDomainAuthentication = false;
        String domainName = null;
        // Domain detection applies only to stored accounts, and the resource is looked up from the
        // account id rather than from the resourceId parameter.
        if (accountId != null && !isLoggedInAccount) {
            final Long resId = PMPNotificationUtils.getResourceId(accountId);
            final String osType = PersistenceHandler.getOSType(resId);
            if ("WindowsDomain".equals(osType)) {
                isDomainAuthentication = true;
                domainName = DiscoveryUtils.getDomainName(resId);
            }
        }
        // Used only as the password for a logged-in login; for a domain account it is replaced by
        // the stored password.
        final String loginAccountPassword = request.getParameter("password");
        if (resourceId != null && (isLoggedInAccount || accountId != null)) {
            // A domain resource without a domain name cannot form a domain-qualified login, so the
            // request is rejected with the host, SSH port and account name in the message.
            if (isDomainAuthentication && (domainName == null || domainName.isEmpty())) {
                final String hostName = PersistenceHandler.getDNSName(Long.parseLong(resourceId));
                final String accountName = PMPUtils.getAccountName(new Long(accountId));
                final String port =  String.valueOf(PMPUtils.getSSHPort(String.valueOf(resourceId)));
                request.setAttribute("ERROR", I18NUserUtil.getMsg("java.sqlConsole.errorMsg", new Object[] { hostName, port, accountName }));
                request.setAttribute("isSSH", Boolean.TRUE);
                request.setAttribute("isNotSQL",true);
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                return;
            }
            boolean isAccessAllowed = false;
            String accountName = null;
            Long passwordId = null;
            boolean isOwner = false;
            String message = null;
            final String userName = PasstrixliteUtil.getUserName(request);
            final Long userId = PersistenceHandler.getUserId(request);
            // -1 stands for no account in the command-control lookup when the user's own login is
            // used.
            Long accIdForCmdControl = -1L;
            if (!isLoggedInAccount) {
                accIdForCmdControl = Long.parseLong(accountId);
            }
            final JSONObject commandControlObj = AMPConnector.ampAccess.getLevelComputedCommands(accIdForCmdControl, new Long(resourceId), userName);
            // A null result and an empty JSON object both count as not configured.
            final boolean isCommandControlConfigured = commandControlObj != null && !commandControlObj.isEmpty();
            boolean isCommandControlReason = false;
            if (!isLoggedInAccount) {
                accountName = PMPUtils.getAccountName(Long.valueOf(accountId));
                passwordId = PersistenceHandler.getPasswordId(Long.valueOf(accountId));
                isOwner = PasswordUtils.isPasswordOwner(passwordId, request);
                final Long resIdFromAccId = ResourceUtils.getResourceIdFromAccountId(new Long(accountId));
                final String res_syncType = PersistenceHandler.getSyncType(Long.valueOf(resourceId));
                // The states are tested in order and the first match wins, so a pending approval
                // is reported even when command control is also configured; only the final else
                // grants access.
                final int status = AccessControlUtils.isChangePasswordAllowed(passwordId, userId);
                message = I18NUserUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized", new Object[]{ userName });
                if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
                }
                else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
                }
                else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
                }
                else if (status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
                }
                else if (isCommandControlConfigured) {
                    message = I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
                    isCommandControlReason = true;
                }
                else if (resIdFromAccId.equals(new Long(resourceId)) && "windows".equals(res_syncType) && !PMPUtils.allowWinLocalAccSession(userId, Long.valueOf(resourceId))) {
                    isCommandControlReason = true;
                    Logger.getLogger(RDPAction.class.getName()).log(Level.SEVERE, "SparkSSHAction.java -> Local account login disabled for user");
                    message = I18NUserUtil.getMsg("java.auto_logon.User_attempted_to_login_with_local_acc_when_disabled");
                }
                else {
                    isAccessAllowed = true;
                }
            }
            else if (isCommandControlConfigured) {
                message = I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
            }
            // Stored accounts pass only when the user both owns the password and was granted
            // access above; logged-in logins (isOwner stays false) are rejected only when command
            // control is configured. Example: a logged-in login with no command control gives
            // (true) && (false || false), which is false, so the request proceeds.
            if ((!isOwner || !isAccessAllowed) && (isCommandControlConfigured || !isLoggedInAccount)) {
                request.setAttribute("isNotSQL", true);
                // Only command-control and local-account rejections show their specific message;
                // every other rejection shows the generic unauthorized-retrieval text for the
                // user.
                final String errorMessage = isCommandControlReason ? message : I18NUserUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized", new Object[] { userName });
                request.setAttribute("ERROR", errorMessage);
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                return;
            }
            // Used later in the recording file name, the session title and the audit lookup.
            final String dnsName = ResourceUtils.getDNSName(Long.valueOf(resourceId));
            boolean isPKIAuth=false;
            if(!isLoggedInAccount){
            // Key-based login is used only when a private key is both available to the user with
            // view permission and enabled for the account.
            boolean isPrivateKeyAvailable=ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(Long.valueOf(accountId));
            boolean isPrivateKeyEnabled=ResourceUtils.isPrivateKeyEnabledForAccount(Long.valueOf(accountId));
            if(isPrivateKeyAvailable && isPrivateKeyEnabled){
                isPKIAuth=true;
            }
            }
            // Checked after the access rules, so an unauthorized request gets the access error,
            // not the auto-logon error.
            if (!isSSHAutoLogonEnabled) {
                request.setAttribute("isNotSQL", true);
                request.setAttribute("ERROR", I18NUserUtil.getMsg("java.AuditConstants.sshAutoLogonDisabled", new Object[0]));
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
                return;
            }
            else {
            // Stored non-domain accounts have credentials built from the account id; domain
            // accounts and logged-in logins take the other branch with an explicit user name and
            // password.
            if (!isLoggedInAccount && !isDomainAuthentication) {
                // constructCredentials leaves its result in the CREDENTIALS request attribute; a
                // String there is an error message, and anything else is copied into the session.
                if (LandingServerUtils.isResourceAssociatedForLandingServer(Long.valueOf(resourceId)) && Roles.FeatureRole.get("LandingServer").isEditionSupported()) {
                    LandingServerUtils.constructCredentials(Long.valueOf(resourceId), Long.valueOf(accountId), request,isPKIAuth);
                    final Object credArr = request.getAttribute("CREDENTIALS");
                    if (credArr instanceof String) {
                        message = (String)credArr;
                        request.setAttribute("isNotSQL", true);
                        request.setAttribute("ERROR", message);
                        HttpUtil.include("/SqlPasswordsError.cc", request, response);
                        return;
                    }
                    PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "CREDENTIALS", credArr);
                }
                else {
                    // Without a landing server the target is reached directly, so the array holds
                    // a single credential.
                    final Credentials cred = LandingServerUtils.getCredentialObject(Long.valueOf(resourceId), Long.valueOf(accountId), request, false,isPKIAuth);
                    final Credentials[] credArr = { cred };
                    PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "CREDENTIALS", credArr);
                }
            }
            else {
                // Defaults to the product user's name and the password sent with the request; the
                // domain branch overwrites both.
                String userAccountName = userName;
                String accountPassword = loginAccountPassword;
                // A missing property gives Boolean.valueOf(null), which is false, so the domain
                // prefix is kept by default.
                final boolean isSkipDomainName = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("ssh.skipDomainName"));
                logger.log(Level.FINEST, "IS_DOMAIN_AUTHENTICATION : "+ isDomainAuthentication);
                logger.log(Level.FINEST, "IS_LOGGED_IN_ACCOUNT : "+ isLoggedInAccount);
                logger.log(Level.FINEST, "IS_SKIP_DOMAIN_NAME : " + isSkipDomainName);
                if (isDomainAuthentication) {
                    ClientUtil.getRemoteHost(request);
                    PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId(accountId));
                    final String domainAccountName = PMPUtils.getAccountName(new Long(accountId));
                    if (isSkipDomainName) {
                        userAccountName = domainAccountName;
                    }
                    else {
                    	String orgId = MSPUtil.getOrgIdFromThreadLocal();
                    	String orgIdLogger = "ORG id - " + orgId;
                    	logger.log(Level.FINEST, orgIdLogger);
                    	// Reads a comma-separated list of org ids; together with the flag and MSP
                    	// mode it selects the account@domain form instead of domain\account.
                    	ArrayList<String> values = new ArrayList<String>(Arrays.asList(PasstrixliteUtil.getSystemProperty("ssh.domain_auth.org_id","").split(",")));
                    	String debugPrint = "[DEBUG] domain auth org ids - " + values.toString();
                    	logger.log(Level.FINEST, debugPrint);
	                    if ("true".equals(PasstrixliteUtil.getSystemProperty("ssh.domain_auth.account_name_first","false")) && MSPUtil.isMSPEnabled && values.size() > 0 && values.contains(orgId)) {
	                    	// Example: domain CORP and account admin give admin@CORP here, or
	                    	// CORP\admin in the other branch.
	                    	userAccountName = domainAccountName + "@" + domainName;
	                    }
	                    else  {
                    		userAccountName = domainName + "\\" + domainAccountName;
	                    }
	                    debugPrint = "[DEBUG] UserName for domain auth - " + userAccountName;
	                    logger.log(Level.FINEST, debugPrint);
                    }
                    // Domain logins use the password stored for the account, not the one sent with
                    // the request.
                    accountPassword = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(new Long(accountId)));
                }
                else {
                    // A system property can turn off logged-in logins entirely; they are then
                    // rejected with the generic unauthorized message.
                    final boolean isLoggedInAuthDisabled = "true".equals(PasstrixliteUtil.getSystemProperty("session.disable_logged_in_account", "false"));
                    if (isLoggedInAuthDisabled) {
                        request.setAttribute("isNotSQL", true);
                        final String errorMessage = I18NUserUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized", new Object[] { userName });
                        request.setAttribute("ERROR", errorMessage);
                        HttpUtil.include("/SqlPasswordsError.cc", request, response);
                        return;
                    }
                    if (isSkipDomainName) {
                        // Strips a domain prefix: CORP\jdoe becomes jdoe. Without a backslash,
                        // indexOf returns -1, the start index becomes 0, and the name is
                        // unchanged.
                        userAccountName = userAccountName.substring(userAccountName.indexOf("\\") + 1, userAccountName.length());
                    }
                }
                if (LandingServerUtils.isResourceAssociatedForLandingServer(Long.valueOf(resourceId)) && Roles.FeatureRole.get("LandingServer").isEditionSupported()) {
                    // For logged-in logins accIdForCmdControl is -1; the last array element is
                    // then replaced by the credential for the target login, so the earlier
                    // elements remain the landing-server hops.
                    LandingServerUtils.constructCredentials(Long.valueOf(resourceId), accIdForCmdControl, request,isPKIAuth);
                    Credentials[] credArr = (Credentials[])request.getAttribute("CREDENTIALS");
                    final Credentials cred = LandingServerUtils.getCredentialObjectForDomain(Long.valueOf(resourceId), userAccountName, accountPassword, protocol);
                    credArr[credArr.length - 1] = cred;
                    PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "CREDENTIALS", credArr);
                }
                else {
                    // Without a landing server, the direct login credential is the only entry.
                    final Credentials[] credArr = new Credentials[1];
                    final Credentials cred = LandingServerUtils.getCredentialObjectForDomain(Long.valueOf(resourceId), userAccountName, accountPassword, protocol);
                    credArr[0] = cred;
                    PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "CREDENTIALS", credArr);
                }
            }
            // Exposed as a request attribute for the forwarded player page.
            request.setAttribute("isPKIAuth", isPKIAuth);
            // The returned DataObject holds the audit row for this session in the table named by
            // MSPUtil; its id, last access time and resource name are read from that row.
            final Object auditObj = RecordingAutoLogonUtil.getAuditId(request, userId, userName, dnsName, accountName,
                    isLoggedInAccount.booleanValue());
            final DataObject dataObject = (DataObject)auditObj;
            final Row row = dataObject.getRow(MSPUtil.getAuditTableName());
            final Object auditId = row.get("AUDITID");
            final Long lastAccessedTime = ((Timestamp)row.get("LASTACCESSEDTIME")).getTime();
            final String resourceName = row.getString("RESOURCENAME");
            boolean recordEnabled = false;
            // Recording needs edition support and a user who is not excluded; logged-in logins
            // follow the global CLI recording setting, and stored accounts follow their
            // per-account setting.
            if (Roles.FeatureRole.get("RemoteSessionRecording").isEditionSupported() && !HandshakeManager.skipRecForUser(userId)) {
                if (isLoggedInAccount) {
                    recordEnabled = PMPUtils.isSettingEnabled("RECORDCLISESSION");
                }
                else {
                    recordEnabled = PMPUtils.isCLIRecordingEnabled(new Long(accountId));
                }
            }
            if (recordEnabled) {
                // Logged-in recordings are named after the user, and from here on that name is
                // also what goes into the ACCOUNT_NAME attribute and the title.
                accountName = (isLoggedInAccount ? userName : accountName);
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "RECORD_SESSION", true);
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "OUTPUT_DIRECTORY", PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec" + File.separator);
                final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                String accName = accountName;
                if (isLoggedInAccount) {
                    // Drops any domain prefix from the user name, using the same indexOf
                    // arithmetic as for the login name above.
                    accName = accountName.substring(accountName.indexOf('\\') + 1, accountName.length());
                }
                // Slashes in the protocol would add directory levels to the file path, so they are
                // replaced; a null protocol appears as the text "null" in the name.
                final String fileProtocol = toFileNamePart(protocol);
                if (ClientUtil.isROServer) {
                    // The name has the form protocol-account@dns-yyyyMMdd_HHmmss-auditId, and on
                    // this server type each "||" in the audit id becomes "-", so 12||34 becomes
                    // 12-34.
                    PasstrixliteUtil.setSessionDataTypeAttribute(request, "FILE_NAME", fileProtocol + "-" + accName + "@" + dnsName + "-" + timeStamp + "-" + auditId.toString().replaceAll("\\|\\|", "-"));
                }
                else {
                    PasstrixliteUtil.setSessionDataTypeAttribute(request, "FILE_NAME", fileProtocol + "-" + accName + "@" + dnsName + "-" + timeStamp + "-" + auditId);
                }
            }
            else {
                // Removes recording values that an earlier session in the same HTTP session may
                // have left behind, so the player does not record this one.
                PasstrixliteUtil.removeSessionDataTypeAttribute(request, "RECORD_SESSION");
                PasstrixliteUtil.removeSessionDataTypeAttribute(request, "OUTPUT_DIRECTORY");
                PasstrixliteUtil.removeSessionDataTypeAttribute(request, "FILE_NAME");
            }
            if (MSPUtil.isMSPEnabled) {
                // In MSP mode the agent key of the current organization goes to the player;
                // otherwise any earlier value is removed.
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "ORG_KEY", OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
            }
            else {
                PasstrixliteUtil.removeSessionDataTypeAttribute(request, "ORG_KEY");
            }
            // Audit id and time are stored as strings through concatenation with an empty string.
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "AUDIT_ID", "" + auditId);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "LAST_ACCESSED_TIME", "" + lastAccessedTime);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "ACCOUNT_NAME", accountName);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "RESOURCE_NAME", resourceName);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "DNS_NAME", dnsName);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMPRDPIDENTIFIER", SessionTracker.generateUniqueRDPConnectKey(new JSONObject()));
            // Backslashes in the title are doubled, so CORP\jdoe appears as CORP\\jdoe.
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "TITLE", I18NUserUtil.getMsg("jsp.ssh.Live_Title", new Object[]{ accountName , dnsName , protocol }).replace("\\", "\\\\"));
            // A failure while resolving the stylesheet is logged and ignored, so the session still
            // opens without CSS_PATH, and the script path below is set either way.
            try {
                String themeDir = AMPPMPIntegUtil.getThemeDirForRequest(request);
                if (FeatureEditionMapper.isRAMOnly()) {
                    themeDir = AMPPMPIntegUtil.getThemeDirForRequest(request);
                }
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "CSS_PATH",CDNServerUtil.getFilePath(themeDir + "/styles/general.css"));
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(),e);
            }
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "JS_PATH",CDNServerUtil.getFilePath("/javascript/general.js"));
           }
        }
        // Reached by every request that no error branch returned from, including those that
        // skipped setup, which keep whatever session values were already there.
        HttpUtil.forward("/SSHPlayer.ec", request, response);
    }

    /**
     * Replaces both slash kinds with underscores, so ssh/telnet becomes ssh_telnet; a null input
     * stays null.
     */
    private static String toFileNamePart(final String value) {
        if (value == null) {
            return null;
        }
        return value.replace('/', '_').replace('\\', '_');
    }
}
