/*
 * Handles a request to delete a custom role and reassign its users. Default roles are refused with
 * an access-forbidden audit. Otherwise deletion goes to RoleUtil.deleteRoles, and its JSON result
 * drives the rest: RESULT picks failure or success, MESSAGE supplies an optional message key,
 * OPERATEDLIST names the affected roles and USERLIST the reassigned users. An audit entry is
 * written for each reassigned user and each listed role, and a JSON response is returned via
 * WebViewAPI.sendResponse.
 */
package com.adventnet.passtrix.role.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.action.DeletePasswordRule;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class DeleteCustomRole extends DefaultViewController implements WebConstants
{
	private static Logger log = Logger.getLogger(DeletePasswordRule.class.getName());

    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType)throws Exception
    {	
    	
    	final String newRoleIdStr = request.getParameter("newRoleId");
    	// newRoleId is optional and stays null when the parameter is absent. A non-numeric value
    	// throws NumberFormatException.
    	final Long newRoleId = (newRoleIdStr ==null)?null:Long.parseLong(newRoleIdStr);
    	final String roleId = request.getParameter("ROLEID");
    	// ROLEID is required; a missing or non-numeric value throws before any check or audit.
    	final long roleIdLong = Long.parseLong(roleId);
    	final String userName = PasstrixliteUtil.getUserName(request);
    	final String ipAddress = ClientUtil.getRemoteHost(request);
    	String reason = null;
    	
    	if(RoleUtil.isRoleDefaultRole(roleIdLong))
    	{
    		reason = I18NUtil.getMsg("jsp.role.cannot_edit_default_role");
    		PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, reason);
    		return WebViewAPI.sendResponse(request, response, false, reason, null);
    	}
    	// The old display name is read before deletion so that it is still available for the
    	// users' role-change audit text.
    	final String oldRoleName = RoleUtil.getUserRoleDisplayName(Long.valueOf(roleIdLong));
    	
    	final JSONObject json = RoleUtil.deleteRoles(roleIdLong,newRoleId);
    	final List<String> deletedRoles = (List<String>)json.get("OPERATEDLIST");
    	reason = (String)json.get("MESSAGE");
    	// On FAILURE, every role in OPERATEDLIST is audited as a failed deletion. The reason is
    	// the translated MESSAGE key, or the roleDeletionFailed constant when the message is
    	// empty.
    	if("FAILURE".equals(json.get("RESULT")))
    	{
    		if(reason!=null && !reason.equals(""))
    		{
    			reason = I18NUtil.getMsg(reason);
    		}
    		else
    		{
    			reason = AuditConstants.roleDeletionFailed;
    		}
    		if(deletedRoles!=null)
    		{
    			for(String roleName :  deletedRoles){
    		        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.role.audit.Role_colon",roleName), userName, ipAddress, AuditConstants.roleDeletionFailed, reason);
    			}
    		}
    		return WebViewAPI.sendResponse(request, response, false, reason, null);
    	}
    	if(reason!=null && !reason.equals(""))
    	{
        	reason = I18NUtil.getMsg(reason);
    	}
    	else
    	{
    		reason = AuditConstants.roleDeleted;
    	}
    	
    	// On success USERLIST is used without a null check. Each value's first element becomes the
    	// audited resource name for that user's role change.
    	final Map<Long,String[]> userMap = (Map<Long,String[]>)json.get("USERLIST");
    	// Looked up after deletion using the optional newRoleId, which may be null when no
    	// replacement role was sent.
    	final String newRoleName = RoleUtil.getUserRoleDisplayName(newRoleId);    	
    	for(String[] user : userMap.values())
    	{
    		PersistenceHandler.userAudit(user[0], userName, ipAddress, AuditConstants.roleChanged, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PersistenceHandler.Role_changed_from_oldRole_to", new String[]{oldRoleName, newRoleName}));
    	}
    	if(deletedRoles!=null)
    	{
    		for(String roleName :  deletedRoles){
    	        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.role.audit.Role_colon",roleName), userName, ipAddress, AuditConstants.roleDeleted, reason);
    			
    		}    		
    	}
    	// The client gets a fixed success message; the translated reason goes only into the audit
    	// entries.
    	return WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.role.roles_deleted"), null);
    }
}
