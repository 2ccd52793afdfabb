/*
 * Deletes the stored details of one user-defined account for the requesting user, after a
 * storage-type check. When the user's storage type is neither PassKey nor OwnKeyStore and the
 * session has no UNPACK attribute, the attempt is audited as forbidden and refused. Otherwise
 * PersistenceHandler.deleteUDFAccDetails is called with the account id, the posted DUMMYID values
 * and the user id, and its result becomes the reply's success flag.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** * This class used to delete the UDF account detail. */
public class UDFAccDetailsDeleteAccount extends Action {
    private static final Logger logger = Logger.getLogger(UDFAccDetailsDeleteAccount.class.getName());

    @Override
    public void execute(final ActionContext context, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final Long userId = PersistenceHandler.getUserId(request);
        String storageType=PersistenceHandler.getStorageType(userId);
        // Access passes when either storage type matches or UNPACK is present in the session; the
        // request is refused only when all three conditions fail.
        if((!"PassKey".equals(storageType))&&(!"OwnKeyStore".equals(storageType))
                && PasstrixliteUtil.getSessionDataTypeAttribute(request, "UNPACK") == null) {
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), PasstrixliteUtil.getUserName(request), ClientUtil.getRemoteHost(request), AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.ResourceUserSharedController.User_does_not_have_permission"), null);
        } else {
            // UDFACCOUNTID must be a decimal number. A missing or non-numeric value makes new Long
            // throw NumberFormatException, which leaves this method.
            final String accountId = request.getParameter("UDFACCOUNTID");
            final String[] dummyid = AuthorizationUtil.getParameterValues(request, "DUMMYID");
            final boolean status = PersistenceHandler.deleteUDFAccDetails(new Long(accountId), dummyid, userId);
            // The outcome-specific text goes into the request attribute message, while the reply
            // itself reports the outcome through the status flag.
            if (status) {
                request.setAttribute("message", I18NUserUtil.getMsg("java.UDFAccDetailsDeleteAccount.Sucessfully_deleted"));
            } else {
                request.setAttribute("message", I18NUserUtil.getMsg("java.UDFAccDetailsDeleteAccount.Failed_to_delete_the_details"));
            }
            WebViewAPI.sendResponse(request, response, status, I18NUserUtil.getMsg("java.DeleteAccountAction.Accounts_deleted_successfully"), null);
        }
    }
}
