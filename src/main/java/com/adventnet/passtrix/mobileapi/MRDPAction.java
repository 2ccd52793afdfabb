/*
 * Handles a mobile client's request to open an RDP auto-logon session for one account on one
 * resource. It first checks a one-time token and the AutoLogon feature role with the organization
 * filter switched off. It then checks mobile access, sets MSP organization context in thread-local
 * state, and picks a refusal message from the access-control status, command settings and
 * local-account rule. On success it records an audit entry and stores a map of connection details
 * in the session under "RDPMap" before including a JSP page. Every refusal is sent back as a
 * failed response carrying a localized message.
 */
package com.adventnet.passtrix.mobileapi;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.action.RDPAction;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.client.util.SessionTracker;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.AuthKeyLoginUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class MRDPAction extends Action {

    @Override
    public void execute(ActionContext ac, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Collects the connection details handed to the JSP page; its contents also feed the
        // unique RDP connect key.
        Map respMap = new HashMap();
        response.setHeader("Cache-Control", "no-cache");
        String orgLoginUrlName = request.getParameter("ORGNAME");
        String loggedinUser = request.getParameter("USERID");
        
        // Stays 0 unless MSP is enabled and the request carries ORGNAME.
        Long orgId = 0L;
        Long loggedinUserId = 0L;
        String userName = null;
        // Keeps the thread's previous skip-organization flag so the finally block can put it back.
        String oldSkipFlagValue = null;
        
        String rdpToken = request.getParameter("OTPTOKEN");
        String resourceId = request.getParameter("resourceId");
        String accountId = request.getParameter("accountId");
        String ipAddress = ClientUtil.getRemoteHost(request);
        String clientType = String.valueOf(PMPAPIUtil.getClientType(request));
        
        try {
            oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
            // The user, role and token lookups below run across all organizations, because no
            // organization context has been set yet.
            PMPThreadLocal.setSkipOrganizationFilter("true");
            
            // A missing or non-numeric USERID throws here, and the generic catch answers it as
            // access forbidden.
            loggedinUserId = new Long(loggedinUser);
            userName = PMPUtils.getUserName(loggedinUserId);
            boolean hasValidRole = PMPUserUtil.isUserWithFeatureRole(loggedinUserId,  Roles.FeatureRole.get("AutoLogon").roleName);
            
            // Both a non-empty token and the AutoLogon role are required; without either, the
            // request is refused before the token is looked up.
            if (MSPUtil.isValid(rdpToken) && hasValidRole) {
                // Non-numeric resourceId or accountId values also throw here and end as access
                // forbidden; a matching token is consumed by this call.
                Boolean isValidRdpToken = validateRDPToken(rdpToken, loggedinUserId, new Long(resourceId), new Long(accountId));
                if (!isValidRdpToken) {
                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden"), null);
                    return;
                }
            } else {
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden"), null);
                return;
            }
            PMPThreadLocal.setSkipOrganizationFilter("false");
        } catch (PMPAPIException pmpapiex) {
            //Don't log
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden"), null);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden"), null);
            return;
        } finally {
            // Restores the earlier flag value, even when it was null, so the cross-organization
            // lookup does not carry over into the rest of the thread's work.
            PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
        }
        
        // Runs only after the token check succeeded, so by this point a valid token row has
        // already been deleted.
        if (!PMPAPIUtil.isMobileAccessAllowed(loggedinUserId)) {
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.PMPAPIConstants.User_not_allowed_mobile_access"), null);
            return;
        }
        
        // In MSP mode the organization named in the request becomes the thread's context, and
        // later lookups and respMap read it back; isMSPAdmin can only become "true" for an MSP
        // user who also holds the MSPOrg role.
        if (MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
            String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(loggedinUserId));
            orgId =  OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
            String isMSPAdmin = "false";
            if (isMSPUser.equalsIgnoreCase("true")) {
                isMSPAdmin = String.valueOf(PMPUserUtil.isUserWithFeatureRole(loggedinUserId,  Roles.FeatureRole.get("MSPOrg").roleName));
            }
            PMPThreadLocal.setOrganization(String.valueOf(orgId));
            PMPThreadLocal.setIsClientCall("true");
            PMPThreadLocal.setSkipOrganizationFilter("false");
            PMPThreadLocal.setIsMSPUser(isMSPUser);
            PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
        }
        
        Long passwdId = PersistenceHandler.getPasswordId(new Long(accountId));
        Long userId = loggedinUserId;
        
        // A null or empty DNS name ends the request with the connect-without-DNS message.
        String dnsName = ResourceUtils.getDNSName(new Long(resourceId));
        if (dnsName != null && !dnsName.equals("")) {
            String accountName = PMPUtils.getAccountName(new Long(accountId));
            boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
            int status = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
            boolean isAccessAllowed = false;
            String syncType = PersistenceHandler.getSyncType(new Long(resourceId));
            Long resIdFromAccId = ResourceUtils.getResourceIdFromAccountId(new Long(accountId));
            JSONObject commandObject;
            commandObject = AMPConnector.ampAccess.getLevelComputedCommands(new Long(accountId), new Long(resourceId), userName);
            
            // Default message, sent when the user is not the password owner or when session setup
            // fails after access was allowed.
            String message = I18NUserUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized", userName);
            // The first matching case wins: access-control states, then command control, then the
            // local-account rule. For example, a status of WAITING_FOR_APPROVAL yields the
            // approval-pending message and no session, even if commands are also configured.
            if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
                message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
            } else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
                message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
            } else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
            } else if (status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
                message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
            } else if (commandObject != null && !commandObject.isEmpty()) {
                message = I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
            } else if (resIdFromAccId.equals(new Long(resourceId)) && "windows".equals(syncType) && !PMPUtils.allowWinLocalAccSession(userId, Long.valueOf(resourceId))) {
                message = I18NUserUtil.getMsg("java.auto_logon.User_attempted_to_login_with_local_acc_when_disabled");
            } else {
                isAccessAllowed = true;
            }
            
            // Ownership and an allowed state are both needed; failing either sends the message
            // chosen above.
            if (isOwner && isAccessAllowed) {
                try {
                    String sessionIdFromSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
                    // The result is cast to DataObject, and its row in the table named by
                    // MSPUtil.getAuditTableName() supplies the AUDITID.
                    Object auditObj = RecordingAutoLogonUtil.getAuditId(request, userId, userName, dnsName, accountName);
                    DataObject dataObject = (DataObject)auditObj;
                    Row row = dataObject.getRow(MSPUtil.getAuditTableName());
                    Object auditId = row.get("AUDITID");
                    respMap.put("auditId", auditId);
                    // Stores the SSO session id read from the cookie under the audit id in
                    // RDPAction's static map.
                    RDPAction.sessionIdFromSSOMap.put(String.valueOf(auditId), sessionIdFromSSO);
                    // Copies the raw request strings, not the parsed Long values.
                    respMap.put("accountId", request.getParameter("accountId"));
                    respMap.put("resourceId", request.getParameter("resourceId"));
                    respMap.put("orgId", OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
                    respMap.put("isMSPAdmin", PMPThreadLocal.getIsMSPAdmin());
                    respMap.put("ipAddress", ipAddress);
                    respMap.put("operatedBy", userId.toString());
                    respMap.put("clientType", clientType);
                    respMap.put("isClientCall", PMPThreadLocal.getIsClientCall());
                    // Read after the MSP block, so these reflect the context set there, or
                    // whatever the thread already held when MSP handling was skipped.
                    respMap.put("skipOrganizationFilter", PMPThreadLocal.getSkipOrganizationFilter());
                    // Advanced settings are added only under a RAM licence and for an account id
                    // other than "-1".
                    if (FeatureEditionMapper.isRAMLicensed() && !("-1").equals(accountId))  {
                        JSONObject jsonObject = AMPConnector.ampAccess.getConnectionAdvSettingsJSON(Long.valueOf(Long.parseLong(resourceId)), Long.valueOf(Long.parseLong(accountId)),"rdp");
                        Iterator<String> keys = jsonObject.keys();
                        JSONObject advanceSettingsMap = new JSONObject();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // The server_bpp setting is left out whatever its letter case; every
                            // other key is copied as a string.
                            if (("server_bpp").equalsIgnoreCase(key)) {
                                continue;
                            }
                            advanceSettingsMap.put(key, jsonObject.getString(key));
                        }
                        respMap.put("advanceSettingsMap",advanceSettingsMap);

                    }
                    
                    // The key is built from the map's entries at this moment, so it covers
                    // everything added above and nothing added later.
                    respMap.put("PMPRDPIDENTIFIER", SessionTracker.generateUniqueRDPConnectKey(new JSONObject(respMap)));
                    // The map is placed in the session before the include, so the page can read it
                    // during the same request.
                    PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "RDPMap", respMap);
                    HttpUtil.include("/jsp/admin/mobilerail.jsp", request, response);
                    return;
                } catch (Exception ex) {
                    // Any failure while building the session is logged, and the client receives
                    // the default unauthorized message, because reaching this branch required
                    // access to be allowed.
                    Logger.getLogger(com.adventnet.passtrix.mobileapi.MRDPAction.class.getName()).log(Level.SEVERE, null, ex);
                    WebViewAPI.sendResponse(request, response, false, message, null);
                    return;
                }
            } else {
                WebViewAPI.sendResponse(request, response, false, message, null);
            }
        } else {
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.RDPAction.Connect_witout_DNS"), null);
        }
    }
    
    /**
     * Looks up the one-time remote-session row for this token and user, then compares its
     * RESOURCEID and ACCOUNTID with the requested ones. A match deletes the row and persists the
     * change, so each token works once. A mismatch returns false and leaves the row stored. Any
     * exception, including a lookup that finds no row, is rethrown as PMPAPIException, which
     * execute answers as forbidden without logging.
     */
    private static Boolean validateRDPToken(final String token, Long userId, Long resourceId, Long accountId) throws Exception{
        try{
        Boolean isValidRdpToken = false;
        DataObject rdpTokenDO = AuthKeyLoginUtil.getOneTimeRemoteDO(token,userId);
        Row r = rdpTokenDO.getFirstRow("Ptrx_RemoteSessionOTPDetails");
        Long resId = (Long) r.get("RESOURCEID");
        Long accId = (Long) r.get("ACCOUNTID");
        String ticketId = (String) r.get("TICKETID");
        String reason = (String) r.get("REASON");
        if(rdpTokenDO != null && resId.equals(resourceId) && accId.equals(accountId)){
            isValidRdpToken = true;
            // Deleting the row and then updating through PersistenceHandler is what makes the
            // token single-use.
            rdpTokenDO.deleteRow(r);
            PersistenceHandler.update(rdpTokenDO);
        }
        return isValidRdpToken;
        }
        catch (Exception ex) {
                            throw new PMPAPIException("OTP received is not associated to any app or given user. Authentication failed.");
        }
    }
}
