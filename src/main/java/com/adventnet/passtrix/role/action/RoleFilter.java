/*
 * Saves the ISROLEFILTER setting, described as listing selective roles in the Add User UI. When
 * the setting is enabled, the submitted rRole ids plus the default role are passed to
 * RoleUtil.updateRoleFilter. When it is disabled, ISSELECTED is set to true on every Ptrx_Role
 * row. The audit entry differs for a first enable, a change to an already enabled filter, and a
 * disable. Any exception becomes a failure response with a generic error message.
 */
package com.adventnet.passtrix.role.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RoleFilter extends DefaultViewController implements WebConstants
{	
	private static Logger logger = Logger.getLogger(RoleFilter.class.getName());
	
	@Override
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception 
	{
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String message = "";
		String settingType = "ISROLEFILTER";
		boolean isSuccess = true;
		try
		{
			String isSelected = request.getParameter("isSelectiveRole");
			boolean isRoleFilterEnabled = false;
			// Read before the new value is stored so that it reflects the previous state. It
			// decides between the "changed" and "enabled" audits and whether the old role list is
			// fetched.
			final boolean isRoleFilterEnabledInDB = MSPUtil.getMSPConfiguration(settingType);
			// Only the checkbox value "on" (after trimming) enables the filter; absence or any
			// other value disables it.
			if(isSelected !=null && isSelected.trim().equals("on"))
		    {
		    	isRoleFilterEnabled = true;   	    	
		    }
	    	// Stored before the roles are updated, so a later exception leaves the new flag saved.
	    	MSPUtil.addUpdateConfigValue(settingType, isRoleFilterEnabled, "option to list selective roles in Add User UI");

	    	String[] roleIdArray = AuthorizationUtil.getParameterValues(request, "rRole");
	    	// Copied into an ArrayList because the next step adds to it, which the fixed-size list
	    	// from Arrays.asList would reject.
	    	final ArrayList<String> roleIdList = (roleIdArray == null || roleIdArray.length == 0)? new ArrayList<String>():new ArrayList<String>(Arrays.asList(roleIdArray));

		    final String defaultRoleId = String.valueOf(RoleUtil.getUserDefaultRoleId());
	    	// The default role id is always added, so it stays in the filter whatever was
	    	// submitted.
	    	roleIdList.add(defaultRoleId);
	    	if(isRoleFilterEnabled)
		    {
		    	List<Map<Long,String>> roles = null;
		    	if(isRoleFilterEnabledInDB) //gets the enabled role if previously selective option was enabled
		    	{
		    		// Captured before updateRoleFilter overwrites the selection, so the audit can
		    		// show the previous roles. Maps 0 and 1 of element [1] are joined below.
		    		roles = RoleUtil.getUserRoleNamesFiltered(true)[1];
		    	}
		    	RoleUtil.updateRoleFilter(roleIdList.toArray());
		    	String reason = "";
		    	
	    		// Always true because the default role was added. The display names come from
	    		// roleIdArray, however, so the default role does not appear in the audit text.
	    		if(roleIdList.size()>0)
	    		{
	    			final List<Map<Long, String>> roleNames = RoleUtil.getUserRoleDisplayNames(PMPUtils.getValidLongArrayFromStringArray(roleIdArray));
	    			for(String roleName : roleNames.get(0).values())
	    			{
	    				reason = new StringBuilder(reason).append(roleName).append(",").toString();
	    			}
	    			// Drops the trailing comma: names "A" and "B" build "A,B," and become "A,B".
	    			// An empty string is left as is.
	    			reason = (reason.length() == 0)?reason:reason.substring(0,reason.length() - 1);
	    		}
		    	if(isRoleFilterEnabledInDB)
		    	{
		    		String previousRoles = "" ;
		        	for(String roleName : roles.get(0).values())
		        	{
		        		previousRoles = new StringBuilder(previousRoles).append(roleName).append(",").toString();
		        	}
		        	for(String roleName : roles.get(1).values())
		        	{
		        		previousRoles = new StringBuilder(previousRoles).append(roleName).append(",").toString();
		        	}
		        	previousRoles= (previousRoles.length() == 0)?previousRoles:previousRoles.substring(0,previousRoles.length() - 1);
		    		// The message receives the previous role list first and the new one second.
		    		reason = I18NUtil.getMsg("java.role.audit.reason.role_filter_changed",new String[]{previousRoles, reason});
		    		PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"),userName, ipAddress, AuditConstants.roleFilterChanged, reason);
		    	}
		    	else
		    	{
		    		reason = I18NUtil.getMsg("java.role.audit.reason.Enabled_for_the_roles", new String[]{reason});
		    		PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"),userName, ipAddress, AuditConstants.roleFilterEnabled, reason);
		    	}	    		    		 
		    }
		    else
		    {
		    	// No criteria are set, so every Ptrx_Role row gets ISSELECTED true and all roles
		    	// become listed again.
		    	final UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Role");
		    	updateQuery.setUpdateColumn("ISSELECTED", true);
				PersistenceHandler.persistence.update(updateQuery);
		        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"),userName, ipAddress, AuditConstants.roleFilterDisabled, AuditConstants.roleFilterDisabled);
		    }
	    	message = I18NUserUtil.getMsg("java.role.role_filter_updated_successfully");
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception while saving selective roles", ex);
			// Any failure, including a failed audit after the setting was saved, reports the
			// generic error with isSuccess false.
			message = I18NUserUtil.getMsg("java.role.role_filter.Error_while_saving");
			isSuccess = false;
		}
		return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
	}
}
