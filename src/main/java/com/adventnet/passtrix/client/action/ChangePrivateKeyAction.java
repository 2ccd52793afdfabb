/*
 * Replaces the SSH private key stored for an account in the PKI store with the contents of an
 * uploaded key file. The execute method first rejects the request if any ordinary parameter value
 * fails the whitelist or blacklist check. It then resolves the account and resource, applies the
 * reason and help desk reset settings, and writes an approved or dropped audit entry. If the
 * request is not stopped there, it reads the uploaded PRIVATEKEY file as text and passes it with
 * the key passphrase to PKIDataIntegrationUtil. It audits and reports success only when that call
 * returns "Success", and every exit sends a single response through WebViewAPI.sendResponse.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action class to change the Private key in PKI Store from Private Key Change Dialog
 */
public class ChangePrivateKeyAction extends Action {

    private static java.util.logging.Logger log = Logger.getLogger(ChangePrivateKeyAction.class.getName());

    /**
     * Handles one submission of the private key change dialog and ends by writing exactly one
     * response: a harmful-content rejection, a help desk denial, or the result of the key change.
     */
    @Override
    public void execute(ActionContext actionContext, HttpServletRequest request, HttpServletResponse response) throws Exception {

        /**
         * XSS Detection
         */
        String userName = PasstrixliteUtil.getUserName(request);
        // The client address is resolved once and reused by every audit entry written below.
        String ipAddress = ClientUtil.getRemoteHost(request);
        Enumeration reqParamNames = request.getParameterNames();
        while (reqParamNames.hasMoreElements()) {
            String reqName = (String) reqParamNames.nextElement();
            // Parameters named Password or ConfirmPass, ending in "prompt", or starting with
            // defaultvalue_schar or accountdefaultvalue_schar are not checked, so their values may
            // hold characters the checks would flag; every value of every other parameter is
            // checked.
            if (reqName != null && !reqName.equals("Password") && !reqName.equals("ConfirmPass") && !reqName.endsWith("prompt") && !reqName.startsWith("defaultvalue_schar") && !reqName.startsWith("accountdefaultvalue_schar")) {
                String[] reqVal = AuthorizationUtil.getParameterValues(request, reqName);
                if (reqVal != null) {
                    for (String element : reqVal) {
                        boolean xssWhiteListError = false;
                        boolean xssBlackListError = false;
                        // A null value leaves both flags false and is let through.
                        if (element != null) {
                            xssWhiteListError = ClientUtil.isWhiteListed(element);
                            xssBlackListError = ClientUtil.isBlackListed(element);
                        }
                        // The first flagged value ends processing: one harmful-content user audit
                        // is written and a failure response is sent, so no key change or help desk
                        // step runs.
                        if (xssWhiteListError || xssBlackListError) {
                            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.AddAccountAction.PMP_detected_harmful_content_in") + new String[]{element});
                            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in"), null);
                            return;
                        }
                    }
                }
            }
        }


        boolean isSuccess = false;
        // accountId and resourceId stay null when their parameter is absent, and a non-numeric
        // value makes Long.parseLong throw NumberFormatException out of execute.
        Long accountId = (AuthorizationUtil.getParameter(request, "accountId") != null) ? Long.parseLong(AuthorizationUtil.getParameter(request, "accountId")) : null;
        Long resourceId = (AuthorizationUtil.getParameter(request, "resourceId") != null) ? Long.parseLong(AuthorizationUtil.getParameter(request, "resourceId")) : null;
        String hostName = PersistenceHandler.getResourceName(resourceId);
        String account = PMPUtils.getAccountName(accountId);
        String loginName = PasstrixliteUtil.getUserName(request);
        // The password id of the account is what the help desk check below is keyed on.
        Long passwdId = PersistenceHandler.getPasswordId(accountId);
        String helpdeskReqId = request.getParameter("helpdeskRequestID");
        String reason = request.getParameter("notes");
        String message = I18NUserUtil.getMsg("java.changePrivateKeyError");

        // When ENFORCEREASON is on, an empty reason is kept as it is instead of being replaced by
        // the "not entered" text.
        boolean enforceReason = PMPUtils.isSettingEnabled("ENFORCEREASON");
        boolean enforceResetHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK");
        boolean enforceResetNoHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK");

        long userId = PersistenceHandler.getUserId(request);
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        // Super admins bypass both reset settings, so helpdeskReset becomes false and the whole
        // help desk block is skipped for them.
        if (isSuperAdmin) {
            enforceResetHelpDesk = false; //no need for superadmin
            enforceResetNoHelpDesk = false; //no need for superadmin
        }

        // helpdeskReset is taken before the flags are adjusted, so it records whether either
        // setting was on; for example, with both on, helpdeskReset is true, enforceResetHelpDesk
        // is cleared, and enforceResetNoHelpDesk stays true.
        boolean helpdeskReset = enforceResetHelpDesk | enforceResetNoHelpDesk;
        if (enforceResetHelpDesk && enforceResetNoHelpDesk)
        {
            enforceResetHelpDesk = false; //if both are true, it is same as helpdesk enabled without restrict use
        }
        // With only ENFORCERESETHELPDESK on, the check stays enforced only if reset help desk is
        // enabled on this particular account.
        if (enforceResetHelpDesk)
        {
            enforceResetHelpDesk = HelpDeskUtil.isResetHelpDeskEnabledOnAccount(new Long(accountId.longValue()));
        }

        if ((reason == null || reason.trim().equals("")) && !enforceReason) {
            reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
        }

        if (helpdeskReset) {
            boolean noHelpDeskCheck = false;
            HashMap resultMap = null;
            boolean result = false;
            boolean hdAccess = false;
            String auditReason = null;
            // The lookup runs when a request id was given or the check is enforced, and an
            // enforced check with no id passes an empty string; otherwise the step counts as
            // passed with no lookup and the id is recorded as "not entered".
            if ((helpdeskReqId != null && !helpdeskReqId.trim().equals("")) || enforceResetHelpDesk)
            {
                helpdeskReqId = (helpdeskReqId != null) ? helpdeskReqId.trim() : "";
                resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskReqId, passwdId, new Long(userId), "RESET");
                // The map must hold Boolean RESULT and HDACCESS entries, because the unboxing
                // casts throw if either is missing.
                result = ((Boolean) resultMap.get("RESULT")).booleanValue();
                hdAccess = ((Boolean) resultMap.get("HDACCESS")).booleanValue();
                auditReason = (String) resultMap.get("AUDITREASON");
            } else {
                noHelpDeskCheck = true;
                result = true;
                helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
            }
            // When the check passes, the reason is prefixed with the help desk audit reason and
            // request id, so the configured-key audit written on success carries the same combined
            // text.
            if (result) {
                if (!noHelpDeskCheck) {
                    reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                }
                PersistenceHandler.resourceAudit(hostName,
                        account,
                        loginName,
                        ipAddress,
                        AuditConstants.privateKeyChangeApproved,
                        reason,
                        null,
                        null,
                        1,
                        helpdeskReqId);
            } else {
                // When the check fails and the no-help-desk option is off, both hdAccess branches
                // audit a dropped change and send HELPDESK_DENIED_ADMIN, so the key is never
                // changed.
                if (!enforceResetNoHelpDesk) {
                    if (hdAccess) {
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                        PersistenceHandler.resourceAudit(hostName,
                                account,
                                loginName,
                                ipAddress,
                                AuditConstants.privateKeyChangeDropped,
                                reason,
                                null,
                                null,
                                1,
                                helpdeskReqId);
                        WebViewAPI.sendResponse(request, response, false, "HELPDESK_DENIED_ADMIN", null);
                        return;
                    } else {
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                        PersistenceHandler.resourceAudit(hostName,
                                account,
                                loginName,
                                ipAddress,
                                AuditConstants.privateKeyChangeDropped,
                                reason,
                                null,
                                null,
                                1,
                                helpdeskReqId);
                        WebViewAPI.sendResponse(request, response, false, "HELPDESK_DENIED_ADMIN", null);
                        return;
                    }
                } else {
                    // With ENFORCERESETNOHELPDESK on, a failed check does not block: the change is
                    // audited as approved with the help desk reason and goes on.
                    reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                    PersistenceHandler.resourceAudit(hostName,
                            account,
                            loginName,
                            ipAddress,
                            AuditConstants.privateKeyChangeApproved,
                            reason,
                            null,
                            null,
                            1,
                            helpdeskReqId);
                }
            }
        }

        InputStream pkStream = null;
        // The multipart attribute holds the uploaded files, and only an item whose field name is
        // PRIVATEKEY is opened; if several items share that name, the last one wins.
        if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
            ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
            for (UploadedFileItem uploadedFileItem : filesList) {
                File f = uploadedFileItem.getUploadedFile();
                String fieldName = uploadedFileItem.getFieldName();
                if ("PRIVATEKEY".equals(fieldName)) {
                    pkStream = new FileInputStream(f);
                }
            }
        }
        String privateKeyPass = request.getParameter("PRIVATEKEYPASS");
        StringBuilder sb = new StringBuilder();
        // The key is read line by line and rejoined with "\n", so line endings become LF and a
        // trailing newline is always present; for example, "A\r\nB" becomes "A\nB\n".
        BufferedReader br = new BufferedReader(new InputStreamReader(pkStream));
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        br.close();
        // The returned text is compared with "Success", and any other value is treated as failure.
        message = PKIDataIntegrationUtil.ChangeSSHPrivateKeyInPki(accountId, sb.toString(), privateKeyPass, hostName, account);
        if ("Success".equals(message)) {
            isSuccess = true;

            // The configured-key audit is written only after a successful PKI update, reusing the
            // reason and help desk id built above.
            PersistenceHandler.resourceAudit(hostName,
                    account,
                    loginName,
                    ipAddress,
                    AuditConstants.privateKeyConfiguredForAccount,
                    reason,
                    null,
                    null,
                    1,
                    helpdeskReqId);
            WebViewAPI.sendResponse(request, response, isSuccess, I18NUserUtil.getMsg("Private Key Imported Successfully"), null);
        } else {
            // The failure response uses the generic change error message whatever text the PKI
            // call returned.
            WebViewAPI.sendResponse(request, response, isSuccess, I18NUserUtil.getMsg("java.changePrivateKeyError"), null);
        }
    }
}
