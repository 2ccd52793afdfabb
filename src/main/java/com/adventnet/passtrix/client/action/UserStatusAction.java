/*
 * Enables and disables user logins from two posted lists of user ids, ActiveUsers and
 * DisabledUsers. The enable pass runs first against a snapshot of active users. The active-user
 * details are then fetched again before the disable pass, and each status change made for a user
 * who already has a status entry is audited with the logged-in user and client address. Any
 * exception stops the work at that point and turns the reply into the error message; changes made
 * before it are not undone here.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserStatusAction extends DefaultViewController implements WebConstants {
    private static Logger logger = Logger.getLogger(UserStatusAction.class.getName());

    @Override
    public ActionForward processViewEvent(final ViewContext viewCtx, final HttpServletRequest request, final HttpServletResponse response, final String eventType) throws Exception {
        boolean isSuccess = true;
        final String[] activeUsers = AuthorizationUtil.getParameterValues(request, "ActiveUsers");
        final String[] disabledUsers = AuthorizationUtil.getParameterValues(request, "DisabledUsers");
        final String loginUser = PasstrixliteUtil.getUserName(request);
        final Long loggedInUserId = PersistenceHandler.getUserId(request); //Logged in user ID
        final String ipAddress = ClientUtil.getRemoteHost(request);
        // The message starts as the error text and is replaced only after both passes finish.
        String message = I18NUserUtil.getMsg("java.ChangeUserStatus.error_occurred");

        try {
            String userIdStr = null;
            Long userId = new Long(0L);

            // Snapshot keyed by user id string, taken before the enable pass and used to skip
            // users who are already active.
            HashMap<String, LinkedHashMap> activeUsersMap = UserUtils.getUsersDetails("ACTIVE", false);

            if (activeUsers != null) {
                int enabledUsersSize = activeUsers.length;
                for (int i = 0; i < enabledUsersSize; i++) {
                    userIdStr = activeUsers[i];
                    // A non-numeric id throws NumberFormatException here, which is caught below
                    // after earlier ids in the list have already been handled.
                    userId = Long.parseLong(userIdStr);
                    // A user with no Ptrx_UserStatus entry is enabled without an audit entry. A
                    // user who has one is enabled and audited only when missing from the snapshot,
                    // so posting an already active user again changes nothing.
                    if (!UserUtils.isEntryAvailable(userIdStr, "Ptrx_UserStatus", "USERID")) {
                        UserUtils.updateUserStatus(userId, true, loggedInUserId);
                    } else if (!activeUsersMap.containsKey(userIdStr)) {
                        final String userName = PMPUtils.getUserName(userId);
                        UserUtils.updateUserStatus(userId, true, loggedInUserId);
                        PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userLoginEnabled);
                    }
                }
            }

            if (disabledUsers != null) {
                // Fetched again after the enable pass, with the second argument true, so the
                // disable pass checks against details read after the changes above.
                activeUsersMap = UserUtils.getUsersDetails("ACTIVE", true);
                int disabledUsersSize = disabledUsers.length;
                for (int i = 0; i < disabledUsersSize; i++) {
                    userIdStr = disabledUsers[i];
                    // Only ids found in that map are disabled and audited; any other id is skipped
                    // without being parsed.
                    if (activeUsersMap.containsKey(userIdStr)) {
                        userId = Long.parseLong(userIdStr);
                        final String userName = PMPUtils.getUserName(userId);
                        UserUtils.updateUserStatus(userId, false, loggedInUserId);
                        PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userLoginDisabled);
                    }
                }
            }
            isSuccess = true;
            message = I18NUserUtil.getMsg("java.ChangeUserStatus.success.message");

        } catch (final Exception ex) {
            ex.printStackTrace();
            logger.log(Level.SEVERE, "Exception while updating status for the users", ex);
            message = I18NUserUtil.getMsg("java.ChangeUserStatus.error_occurred");
            isSuccess = false;
        }
        return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
    }
}
