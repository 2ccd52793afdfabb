/*
 * Handles a request that assigns one role, given by the userRoles parameter, to every user listed
 * in userIds. Two guards run first, and each one rejects the whole batch with a failure audit
 * entry and a response that carries FORWARDURL. The first needs the target role to be enabled. The
 * second refuses an admin-type role when the non-admin users in the list outnumber the admin count
 * reported by MSPUtil. Each listed user is then updated one at a time, except the caller and
 * anyone AutoLogonHelperUtil does not clear. The response reports success if at least one update
 * went through.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class ChangeRoles extends DefaultViewController implements WebConstants
{
    private static Logger logger = Logger.getLogger(ChangeRoles.class.getName());

    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception
    {
        String loginUser = PasstrixliteUtil.getLoginName();
        String ipAddress = ClientUtil.getRemoteHost(request);
        String forwardUrl = request.getParameter("FORWARDURL");
        Long loginUserId = PersistenceHandler.getUserId(request);
        boolean isSuccess = true;

        String[] userIds = AuthorizationUtil.getParameterValues(request,"userIds");
        Long[] userIdsLong =  PMPUtils.getValidLongArrayFromStringArray(userIds);
        String roleIdStr = request.getParameter("userRoles");
        // This parse sits outside the try block, so a missing or non-numeric userRoles value
        // escapes this method as an exception before any audit entry or change is made.
        Long ptrx_roleId = Long.parseLong(roleIdStr);

        if(!RoleUtil.isRoleEnabled(ptrx_roleId))
        {
            String message = I18NUserUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden");
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.roleChangeFailed, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return WebViewAPI.sendResponse(request, response, false,message,null,forwardUrl,false);

        }

        Long availableAdmins = (long)MSPUtil.getAvailableAdminCount();
        Long adminsInChangeList = (long)PMPUserUtil.getAdminCount(userIdsLong);
        // Users who already hold an admin role do not use up the available count. For example, 5
        // selected users of whom 2 are admins give 3, so with 2 available admins an admin-type
        // role is refused.
        Long usersToCheck = userIds.length-adminsInChangeList;

        if(RoleUtil.isRoleAdminType(ptrx_roleId) && availableAdmins < usersToCheck)
        {
            String message = I18NUserUtil.getMsg("java.role.ChangeRoles.Not_enough_admins", availableAdmins);
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.roleChangeFailed, I18NUtil.getMsg("java.role.ChangeRoles.Not_enough_admins", new String[]{availableAdmins.toString()}));
            return WebViewAPI.sendResponse(request, response, false,message,null,forwardUrl,false);
        }

                
        int serverPort = request.getServerPort();
        String message = I18NUserUtil.getMsg("java.AddAccountAction.Error_in_adding_account");
        boolean modificationDone = false;
        JSONObject updateJSON = new JSONObject();
        try
        {
            if(userIds!= null)
            {
                for(String userId2:userIds)
                	{
						Long userId = Long.parseLong(userId2);
						// The caller's own account is never changed here. Users for whom
						// isSuperAdminDeletionAllowed is false are skipped silently, with no audit
						// entry and no effect on modificationDone.
						if(!userId.equals(loginUserId) && AutoLogonHelperUtil.isSuperAdminDeletionAllowed(userId)) { 

                        updateJSON = PMPUserUtil.updateUserRoles(userId,ptrx_roleId,ipAddress,serverPort);

                        // RESULT is cast straight to Boolean and unboxed, so the JSON from
                        // updateUserRoles must hold it; a missing key would throw and land in the
                        // catch below.
                        boolean isUpdated = (Boolean) updateJSON.get("RESULT");
                        
                        if(!isUpdated) {
                            PersistenceHandler.userAudit(PersistenceHandler.getUserName(userId), loginUser, ipAddress, AuditConstants.roleChangeFailed, I18NUtil.getMsg("java.ChangeRoles.Error_in_assigning_roles"));
                        }
                        // The results are ORed over the loop, so one successful update among
                        // failures still counts as success; for example, results false, true,
                        // false leave it true.
                        modificationDone |= isUpdated;
						}
                    message = I18NUserUtil.getMsg("java.ChangeRoles.Roles_successfully_assigned");
                }
            }
            else
            {
                 message = I18NUserUtil.getMsg("java.ChangeRoles.Error_in_assigning_roles");
                 isSuccess = false;
            }
            // Success now depends only on whether some update went through. If every user was
            // skipped or failed, the check below swaps the success text chosen in the loop for the
            // error message.
            isSuccess = modificationDone;
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE,"Exception while assigning roles",ex);
            message = I18NUserUtil.getMsg("java.ChangeRoles.Error_in_assigning_roles");
            isSuccess = false;
        }
        if (!isSuccess) {
            message = I18NUserUtil.getMsg("java.ChangeRoles.Error_in_assigning_roles");
        }
        return WebViewAPI.sendResponse(request, response, isSuccess,message,null);
    }
}
