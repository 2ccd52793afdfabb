/*
 * Deletes a batch of query reports chosen by CRVIEWID, but only for users who hold the QueryReport
 * feature role. A caller without the role gets an access-forbidden audit entry, a SEVERE log
 * naming the view and a failure reply. Otherwise the ids and remote host go to
 * QueryReportUtils.bulkDeleteQueryReports, and its boolean result picks the failure or success
 * message.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteBulkReports extends DefaultViewController implements WebConstants{
	private static Logger log = Logger.getLogger(DeleteBulkReports.class.getName());
    	@Override
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception 
    {
		// The initial true is always replaced by the result of bulkDeleteQueryReports before it is
		// read.
		boolean isSuccess = true;
		String[] crViewIds =AuthorizationUtil.getParameterValues(request, "CRVIEWID"); //No I18N  
		String loginUserName =PasstrixliteUtil.getUserName(request);
		String viewName = viewCtx.getModel().getViewName();
		String ipAddress=ClientUtil.getRemoteHost(request);
		String message="";
		
		if(!request.isUserInRole(Roles.FeatureRole.get("QueryReport").roleName)) {
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),  loginUserName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
		     log.log(Level.SEVERE,"Access to the view "+ viewName + " has been forbidden");
		     return WebViewAPI.sendResponse(request,response,false,I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"),null);
		}
		
		// This method makes no null or empty check on crViewIds.
		isSuccess=QueryReportUtils.bulkDeleteQueryReports(crViewIds,ipAddress);
		
		// Both outcomes send true as the status flag, so a client must read the message text to
		// tell a failed deletion from a successful one.
		if(!isSuccess){
			message=I18NUserUtil.getMsg("java.DeleteBulkReports.Failed");
			return WebViewAPI.sendResponse(request,response,true, message, null);
		}
		
		message=I18NUserUtil.getMsg("java.DeleteBulkReports.success");
		return WebViewAPI.sendResponse(request,response,true, message,null);
    }
}
