/*
 * Approves or rejects pending organization-management requests on behalf of the logged-in user. A
 * MANAGETYPE containing "USERGROUP" works on three parallel arrays of organization, user-group and
 * requester ids. Any other type works on a plain ID list with "APPROVE" or "REJECT". Only the
 * result of the last call chosen by the loops picks the message. Any exception gives a failure
 * response; otherwise the response is sent as a success even when the message is Access_Forbidden.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManageOrganization extends Action {
    private static Logger logger = Logger.getLogger(ManageOrganization.class.getName());

	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String manageType = request.getParameter("MANAGETYPE");
		String successMsg = "";
		boolean result = false;
		try{
                        String userName=PasstrixliteUtil.getUserName(request);
                        // The approver id stays 0 when no user name resolves from the request.
                        Long approver_LoginUserId = new Long(0);
                        if(userName != null){
                        	approver_LoginUserId = PersistenceHandler.getUserId(request);
                        }
            // A missing MANAGETYPE throws here and is answered by the catch block.
            if (manageType.contains("USERGROUP")) {
                String[] orgIds = AuthorizationUtil.getParameterValues(request, "ORGANIZATIONID");
                String[] userGroupIds = AuthorizationUtil.getParameterValues(request, "USERGROUPID");
                String[] requesterIds = AuthorizationUtil.getParameterValues(request, "USERID");
                // Only the exact "APPROVE_USERGROUP" approves; every other USERGROUP type rejects.
                if("APPROVE_USERGROUP".equals(manageType)) {
                    // The three arrays are read at the same index and sized by orgIds, so request
                    // i combines orgIds[i], requesterIds[i] and userGroupIds[i].
                    for(int i=0;i<orgIds.length;i++){
                        result = OrganizationUtil.approveUserGroupOrganizationManageRequest(Long.parseLong(orgIds[i]),Long.parseLong(requesterIds[i]),approver_LoginUserId, Long.parseLong(userGroupIds[i]));
                    }
                }
                else {
                    for (int i = 0; i < orgIds.length; i++) {
                        result = OrganizationUtil.rejectUserGroupOrganizationManageRequest(Long.parseLong(orgIds[i]), Long.parseLong(requesterIds[i]),approver_LoginUserId, Long.parseLong(userGroupIds[i]));
                    }
                }
            }
            else {
                String[] ids = AuthorizationUtil.getParameterValues(request, "ID");
                // With no IDs, or with a type that is neither APPROVE nor REJECT, result stays
                // false and the reply becomes Access_Forbidden.
                if (ids != null && ids.length != 0) {
                    for (String uId : ids) {
                        Long uniqueId = Long.valueOf(uId);
                        if (manageType != null && manageType.equals("APPROVE")) {
                            result = OrganizationUtil.approveUserOrganizationManageRequest(null, null, approver_LoginUserId, uniqueId);
                        } else if (manageType != null && manageType.equals("REJECT")) {
                            result = OrganizationUtil.rejectUserOrganizationManageRequest(null, null, approver_LoginUserId, uniqueId);
                        }
                    }
                }
            }      
		}
		catch(Exception e){
			e.printStackTrace();
			logger.log(Level.SEVERE, "Exception occured while handling ManageOrganization Approve-Reject process.");
			WebViewAPI.sendResponse(request, response, false, "Exception occured while handling ManageOrganization Approve-Reject process.", null);
			return;
		}
                if(result){
                	// The approve text is chosen whenever MANAGETYPE contains "APPROVE", which
                	// covers both "APPROVE" and "APPROVE_USERGROUP".
                	successMsg = (manageType.contains("APPROVE")) ? (I18NUserUtil.getMsg("jsp.Organization.request_approved_successfully")) : (I18NUserUtil.getMsg("jsp.Organization.request_rejected_successfully"));
                }
                else{
                	successMsg = I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden");
                }
		WebViewAPI.sendResponse(request, response, true, successMsg, null);
	}
}
