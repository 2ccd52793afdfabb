/*
 * Opens a browser-based SQL session on a database resource, either with a stored account
 * (accountId) or, in logged-in-account mode, with credentials the user sends. The resource id is
 * resolved first, then the code checks that the account belongs to that resource and that access
 * control, command control and the SQL auto-logon setting allow a session; a failed check is
 * audited and rejected. A passing request gets an audit row, optional session recording and an
 * entry for its audit id in the HTTP session collections SQLSESSIONS and SQLSESSMAP.
 * SQLPasswordUtil then tries to connect: a "SUCCESS" result includes the terminal page, and any
 * other result, or an empty host or port, includes the SQL error page.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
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
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class SqlPasswordsConnectionAction extends Action {
    private static Logger logger = Logger.getLogger(SqlPasswordsConnectionAction.class.getName());

    @SuppressWarnings("unchecked")
    public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {

        String resId = request.getParameter("resourceId");
        String accountId = request.getParameter("accountId");
        String userName = PasstrixliteUtil.getUserName(request);
        Boolean isLoggedInAccount = Boolean.valueOf(request.getParameter("isLoggedInAccount"));
        String loginAccountPassword = request.getParameter("password");
        String resourceId = null;
        // A request that sends neither an accountId nor logged-in-account mode has nothing to
        // resolve a resource from, so it gets the generic error page at once.
        if ((resourceId == null && accountId == null && !isLoggedInAccount)) {
            request.setAttribute("ERROR", I18NUserUtil.getMsg("jsp.sqlError.try_again_later"));
            HttpUtil.include("/SqlPasswordsError.cc", request, response);
            return;
        }
        // For a stored account the resource id comes from the account's own record, not from the
        // request, so the comparison with the requested resourceId below can catch a mismatch. In
        // logged-in mode the requested value is used as sent.
        if (accountId != null) {
            Long sourceId = Long.valueOf(accountId);
            Long sourceResId = PMPNotificationUtils.getResourceId(sourceId);
            resourceId = String.valueOf(sourceResId);
        } else if (isLoggedInAccount) {
            resourceId = resId;
        }
        // With no accountId (logged-in mode), -1 is passed as the account id to the
        // command-control check.
        Long accIdForCmdControl = accountId == null ? -1L : Long.parseLong(accountId);
        boolean isCommandControlConfigured = AMPConnector.ampAccess.isCommandControlConfigured(accIdForCmdControl, Long.parseLong(resourceId), userName);
        if (!isLoggedInAccount) {
            String osType = PersistenceHandler.getOSType(Long.valueOf(Long.parseLong(resourceId)));
            // Outside Windows domains the account's resource must equal the requested resourceId.
            // For example, an account stored on resource 12 but requested with resourceId=15 is
            // audited as forbidden and sent to the CSS error page.
            if (!"WindowsDomain".equals(osType) && !resourceId.equalsIgnoreCase(resId)) {
                String ipAddr = ClientUtil.getRemoteHost(request);
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddr, AuditConstants.accessForbidden, I18NUtil.getMsg("jsp.personal.PersonalTabView.Unauthorized_Access"));
                HttpUtil.forward("/jsp/CSSError.jsp", request, response);
                return;
            }
        }
        String hostName = request.getParameter("HOST");
        String portNo = request.getParameter("PORT");
        String protocol = request.getParameter("PROTOCOL");
        String browser = request.getHeader("user-agent");
        // Both collections can be null for the first SQL session in this HTTP session. They are
        // created further down, just before they are written back.
        ArrayList<String> sqlSessionAL = (ArrayList<String>) PasstrixliteUtil.getSessionCollectionTypeAttribute(request, "SQLSESSIONS");
        HashMap<String, String> auditIdOrgKeyMap = (HashMap<String, String>) PasstrixliteUtil.getSessionCollectionTypeAttribute(request, "SQLSESSMAP");

        // "MSIE" matches older Internet Explorer, and Trident/7 together with an rv 11 token
        // matches IE 11. Any other agent, including a missing header, becomes "FF". Only this
        // label is passed on to setPrivateVariables.
        if ((browser != null) && ((browser.indexOf("MSIE") > -1) || (browser.matches(".*Trident/7.*") && browser.matches(".*rv[ :]1?1.*")))) {
            browser = "IE";
        } else {
            browser = "FF";
        }
        boolean recordEnabled = false;
        String adtId = null;
        String fileName = null;
        String clientToken = null;

        boolean isSQLAutoLogonEnabled = PMPUtils.isSettingEnabled("SQLAUTOLOGON");
        boolean isCustomLoginNameAllowed = false;
        String accountName = null;
        // Everything through the include of the terminal or error page runs only when a resource
        // was resolved. Otherwise the else at the end shows the generic retry message.
        if (resourceId != null && (accountId != null || isLoggedInAccount)) {
            if (!isLoggedInAccount) {
                accountName = PMPUtils.getAccountName(Long.valueOf(accountId));
                // The stored account's name must still exist on the resolved resource. Otherwise
                // the request is audited and refused just as for a resource mismatch.
                boolean isAccExists = DiscoveryUtils.isAccountExists(Long.valueOf(resourceId), accountName);
                if (!isAccExists) {
                    String ipAddr = ClientUtil.getRemoteHost(request);
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddr, AuditConstants.accessForbidden, I18NUtil.getMsg("jsp.personal.PersonalTabView.Unauthorized_Access"));
                    HttpUtil.forward("/jsp/CSSError.jsp", request, response);
                    return;
                }
            } else {
                // In logged-in mode the username parameter is honoured only if custom login names
                // are allowed for this user. With a null accountName, the title and file name
                // below fall back to the user name.
                isCustomLoginNameAllowed = PMPUtils.isCustomLoginAllowedForUser(PersistenceHandler.getUserId(request));
                if (isCustomLoginNameAllowed) {
                    accountName = request.getParameter("username");
                } else {
                    accountName = null;
                }
            }

            // The message starts as the generic unauthorized text. The first failing check in the
            // chain below replaces it with its own reason.
            boolean isAccessAllowed = false;
            Long userId = PersistenceHandler.getUserId(request);
            String message = I18NUserUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized", userName);
            String res_syncType = PersistenceHandler.getSyncType(Long.valueOf(resourceId));

            // The checks run in a fixed order, and only the first failure sets the message.
            // Access-control states (request, approval, checkout, in use) come before command
            // control, which comes before the Windows local-account restriction.
            if (!isLoggedInAccount) {
                Long resIdFromAccId = ResourceUtils.getResourceIdFromAccountId(new Long(accountId));
                Long passwordId = PersistenceHandler.getPasswordId(Long.valueOf(accountId));
                int status = AccessControlUtils.isChangePasswordAllowed(passwordId, userId);
                if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
                } else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
                } else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
                } else if (status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
                    message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
                } else if (isCommandControlConfigured) {
                    message = I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
                } else if (resIdFromAccId.equals(new Long(resourceId)) && "windows".equals(res_syncType) && !(PMPUtils.allowWinLocalAccSession(userId, Long.valueOf(resourceId)))) {
                    Logger.getLogger(RDPAction.class.getName()).log(Level.SEVERE, "SparkSSHAction.java -> Local account login disabled for user");
                    message = I18NUserUtil.getMsg("java.auto_logon.User_attempted_to_login_with_local_acc_when_disabled");
                } else {
                    isAccessAllowed = true;
                }
            } else {
                if (isCommandControlConfigured) {
                    message = I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
                }
            }
            // In logged-in mode isAccessAllowed stays false. Such a request is therefore refused
            // only when command control is configured, while a stored-account request is refused
            // whenever any check failed.
            if (!isAccessAllowed && (isCommandControlConfigured || !isLoggedInAccount)) {
                String ipAddr = ClientUtil.getRemoteHost(request);
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddr, AuditConstants.accessForbidden, I18NUtil.getMsg("jsp.personal.PersonalTabView.Unauthorized_Access"));
                WebViewAPI.sendResponse(request, response, false, message, null);
                return;
            }
            String dnsName = ResourceUtils.getDNSName(Long.valueOf(resourceId));
            // The auto-logon setting is checked only after the access checks, so refused attempts
            // are still audited while the feature is off.
            if (!isSQLAutoLogonEnabled) {
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AuditConstants.sqlAutoLogonDisabled"), null);
                return;
            }
            // The audit row created here supplies AUDITID. That id keys the session everywhere
            // below: request attributes, both session collections, the recording file name and the
            // SQLPasswordUtil calls.
            Object auditObj = RecordingAutoLogonUtil.getAuditId(request, userId, userName, dnsName, accountName, isLoggedInAccount);
            DataObject dataObject = (DataObject) auditObj;
            Row row = dataObject.getRow(MSPUtil.getAuditTableName());
            Object auditId = row.get("AUDITID");
            adtId = String.valueOf(auditId);
            boolean skipRecordingEnabledForUser = HandshakeManager.skipRecForUser(userId);
            // Recording is considered for stored accounts only when the edition supports session
            // recording, the user is not exempt and the account has CLI recording enabled.
            if (Roles.FeatureRole.get("RemoteSessionRecording").isEditionSupported() && !isLoggedInAccount && !skipRecordingEnabledForUser) {
                recordEnabled = PMPUtils.isCLIRecordingEnabled(new Long(accountId));
            }
            clientToken = MSPUtil.getRandomToken();
            // The token is stored under a key made of the audit id, the org agent key and
            // "SQL_QUERY_TOKEN", and the same token is later given to setPrivateVariables.
            request.setAttribute(auditId + OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()) + "SQL_QUERY_TOKEN", clientToken);
            // Logged-in-account sessions are always recorded unless the user is exempt from
            // recording. Stored-account sessions are recorded only if the check above enabled it.
            if ((recordEnabled || isLoggedInAccount) && !skipRecordingEnabledForUser) {
                recordEnabled = true;
                request.setAttribute("RECORD_SESSION", true);
                request.setAttribute("OUTPUT_DIRECTORY", PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec" + File.separator);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                String accName = accountName == null ? userName : accountName;
                if (isLoggedInAccount) {
                    accName = accName.substring(accName.indexOf('\\') + 1, accName.length());
                }
                // The recording name has the form
                // protocol-account@dnsName-yyyyMMdd_HHmmss-auditId, and the same value is kept in
                // fileName for the connect call.
                request.setAttribute("FILE_NAME", protocol + "-" + accName + "@" + dnsName + "-" + timeStamp + "-" + auditId);
                fileName = protocol + "-" + accName + "@" + dnsName + "-" + timeStamp + "-" + auditId;
            }
            request.setAttribute("ORG_KEY", OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
            request.setAttribute("AUDIT_ID", "" + auditId);
            request.setAttribute("TITLE", protocol + " - " + (accountName == null ? userName : accountName) + "@" + dnsName);
            if (sqlSessionAL == null) {
                sqlSessionAL = new ArrayList<String>();
            }
            sqlSessionAL.add(String.valueOf(auditId));
            PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "SQLSESSIONS", sqlSessionAL);
            if (auditIdOrgKeyMap == null) {
                auditIdOrgKeyMap = new HashMap<String, String>();
            }
            // Maps each open SQL session's audit id to the agent key of the current organization.
            auditIdOrgKeyMap.put(String.valueOf(auditId), OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
            PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "SQLSESSMAP", auditIdOrgKeyMap);
            // A failure to resolve the theme stylesheet is only logged; the page is still produced
            // without CSS_PATH.
            try {
                String themeDir = com.adventnet.passtrix.AMPPMPIntegUtil.getThemeDirForRequest(request);
                request.setAttribute("CSS_PATH", CDNServerUtil.getFilePath(themeDir + "/styles/general.css"));
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            // Host and port are looked up from stored data for the resId request parameter,
            // replacing the HOST and PORT values read from the request earlier.
            hostName = SQLPasswordUtil.getResourceDNSName(new Long(resId));
            Long portForDb = null;
            portForDb = SQLPasswordUtil.getPort(resId);
            portNo = String.valueOf(portForDb);


            if (!hostName.isEmpty() && (!portNo.isEmpty())) {
                request.setAttribute("resourceId", resourceId);
                request.setAttribute("accountId", accountId);
                request.setAttribute("HOST", hostName);
                request.setAttribute("PORT", portNo);
                request.setAttribute("JS_PATH", CDNServerUtil.getFilePath("/javascript/general.js"));
                String connect = SQLPasswordUtil.sqlPasswordCreate(adtId, resId, accountId, hostName, "", OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()), fileName, userName, recordEnabled, isLoggedInAccount, loginAccountPassword, accountName);

                // Only the exact string "SUCCESS" counts as a connection. In that case
                // closeSqlConn runs before setPrivateVariables stores the session details under
                // the audit id and org key.
                if (connect.equals("SUCCESS")) {
                    SQLPasswordUtil.closeSqlConn(adtId, OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
                    SQLPasswordUtil.setPrivateVariables(adtId, OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()), resId, accountId, hostName, portNo, fileName, recordEnabled, clientToken, userName, browser);
                    request.setAttribute("isLoggedInAccount", isLoggedInAccount);
                    request.setAttribute("loginUserName", (accountName == null ? userName : accountName));
                    HttpUtil.include("/SqlPasswordsTerminal.cc", request, response);
                } else {
                    // Any other result is shown as the error text, with single quotes removed and
                    // newlines turned into periods. For example, "Login failed for 'x'\nTimeout"
                    // becomes "Login failed for x.Timeout".
                    connect = connect.replace("'", "").replace("\n", ".");
                    request.setAttribute("ERROR", connect);
                    HttpUtil.include("/SqlPasswordsError.cc", request, response);
                }
            } else {
                // Reached when the looked-up host or port is empty; getSqlErrorMsg builds the text
                // from the resource, port and account.
                request.setAttribute("ERROR", SQLPasswordUtil.getSqlErrorMsg("", resourceId, portNo, accountId));
                HttpUtil.include("/SqlPasswordsError.cc", request, response);
            }
        } else {
            request.setAttribute("ERROR", I18NUserUtil.getMsg("jsp.sqlError.try_again_later"));
            HttpUtil.include("/SqlPasswordsError.cc", request, response);
        }
    }
}
