/*
 * Handles a request that switches mobile-app access on for the users in EnabledUser and off for
 * those in DisabledUser. Each entry is resolved to a user ID through PersistenceHandler. The
 * status held by PMPAPIUtil is written and audited only when it differs from the requested one, so
 * a repeated submission changes and logs nothing. The enabled list runs first, so a user named in
 * both lists ends up with access disabled.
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
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangeUserMobileAccess extends DefaultViewController implements WebConstants
{
    private static Logger logger = Logger.getLogger(ChangeUserMobileAccess.class.getName());

    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception
    {
        boolean isSuccess = true;

        String[] enabledUsers = AuthorizationUtil.getParameterValues(request,"EnabledUser");
        String[] disabledUsers = AuthorizationUtil.getParameterValues(request,"DisabledUser");

        int serverPort = request.getServerPort();
        String message = I18NUserUtil.getMsg("java.ChangeUserMobileAccess.Error_in_changing");
        String loginUser = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);

        String functionView = viewCtx.getModel().getViewName();

        // A single try spans both loops. An exception skips every remaining entry, updates already
        // made for earlier entries are not undone here, and the reply reports failure.
        try
        {
            if(enabledUsers!= null)
            {
                int enabledUsersSize = enabledUsers.length;

                for(int i=0; i< enabledUsersSize; i++)
                {
                    Long userId = new Long(0);
                    userId = PersistenceHandler.getUserId(enabledUsers[i]);
                    String userName = PMPUtils.getUserName(userId);

                    // Only users whose mobile access is off are switched on and audited with
                    // mobileAccessEnabled.
                    if(!PMPAPIUtil.isMobileAccessAllowed(userId))
                    {
                        PMPAPIUtil.updateUserMobileAccessStatus(userId, true);
                        PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.mobileAccessEnabled);
                    }
                }
            }

            if(disabledUsers!= null)
            {
                int disabledUsersSize = disabledUsers.length;

                for(int i=0; i< disabledUsersSize; i++)
                {
                    Long userId = new Long(0);
                    userId = PersistenceHandler.getUserId(disabledUsers[i]);
                    String userName = PMPUtils.getUserName(userId);

                    // Users whose access is already off are left alone, so no mobileAccessDisabled
                    // entry is written for them.
                    if(PMPAPIUtil.isMobileAccessAllowed(userId))
                    {
                        PMPAPIUtil.updateUserMobileAccessStatus(userId, false);
                        PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.mobileAccessDisabled);
                    }
                }
            }

            // This is also reached when neither list is submitted, so an empty request is reported
            // as a success.
            isSuccess = true;
            message = I18NUserUtil.getMsg("java.ChangeUserMobileAccess.Changed_successfully");
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE,"Exception while changing the mobile access persmission for the users",ex);
            message = I18NUserUtil.getMsg("java.ChangeUserMobileAccess.Error_in_changing");
            isSuccess = false;
        }
        return WebViewAPI.sendResponse(request, response, isSuccess,message,null);
    }
}
