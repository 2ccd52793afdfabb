/*
 * Handles a request that switches browser add-on access on for the users in EnabledUser and off
 * for those in DisabledUser. Each entry is resolved to a user ID through PersistenceHandler, and
 * its current status is read from PMPAPIUtil. The status is written and audited only when it
 * differs from the requested one, so resubmitting the same lists changes and logs nothing. The
 * enabled list is handled before the disabled list, so a user named in both ends up disabled.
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

public class ChangeUserAddonAccess extends DefaultViewController implements WebConstants
{
    private static Logger logger = Logger.getLogger(ChangeUserAddonAccess.class.getName());

    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception
    {
        boolean isSuccess = true;

        String[] enabledUsers = AuthorizationUtil.getParameterValues(request,"EnabledUser");
        String[] disabledUsers = AuthorizationUtil.getParameterValues(request,"DisabledUser");
                
        int serverPort = request.getServerPort();
        String message = I18NUserUtil.getMsg("java.ChangeUserAddonAccess.Error_in_changing");
        String loginUser = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);

        String functionView = viewCtx.getModel().getViewName();

        // One try covers both loops. An exception stops the remaining entries, but changes already
        // written for earlier entries are not undone here, and the reply reports failure.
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

                    // Only a user whose add-on access is currently off is switched on and audited
                    // with addonAccessEnabled.
                    if(!PMPAPIUtil.isAddonAccessAllowed(userId))
                    {
                        PMPAPIUtil.updateUserAddonAccessStatus(userId, true);
                        PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.addonAccessEnabled);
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

                    // This mirrors the enable loop: access is turned off, and addonAccessDisabled
                    // audited, only for users who still have it.
                    if(PMPAPIUtil.isAddonAccessAllowed(userId))
                    {
                        PMPAPIUtil.updateUserAddonAccessStatus(userId, false);
                        PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.addonAccessDisabled);
                    }
                }
            }

            // This is also reached when both lists are absent, so an empty submission is reported
            // as a success.
            isSuccess = true;
            message = I18NUserUtil.getMsg("java.ChangeUserAddonAccess.Changed_successfully");
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE,"Exception while changing the Browser extensions(Add-ons) access persmission for the users",ex);
            message = I18NUserUtil.getMsg("java.ChangeUserAddonAccess.Error_in_changing");
            isSuccess = false;
        }
        return WebViewAPI.sendResponse(request, response, isSuccess,message,null);
    }
}
