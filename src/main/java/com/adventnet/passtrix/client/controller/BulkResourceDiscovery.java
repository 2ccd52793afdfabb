/*
 * Handles a submitted bulk account-discovery request for selected resources or resource groups,
 * with an option to reset passwords as part of it. The same one-time session marker used by the
 * bulk password change gates the request; without it the attempt is audited as forbidden and
 * rejected. Notification and sharing options are gathered into a BulkPasswordChangeDetails object,
 * serialized with toJSON, and posted together with the resource id list as a
 * BulkAccountDiscoveryJob to the threads API.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.runnable.BulkAccountDiscoveryJob;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;
import com.adventnet.passtrix.utils.BulkSyncDetailsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BulkResourceDiscovery extends DefaultViewController implements WebConstants 
{
    private static Logger log=Logger.getLogger(BulkResourceDiscovery.class.getName());
    
    public ActionForward processViewEvent ( ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType ) throws Exception
    {
        String userName = PasstrixliteUtil.getUserName(request);
    	Long userId = PersistenceHandler.getUserId(request); 
        String ipAddress=ClientUtil.getRemoteHost(request);
        String message = I18NUserUtil.getMsg("java.BulkResourceDiscovery.Bulk_Resource_Discovery_triggered");
        // Resource and group ids come from the checked boxes and may each be null when none of
        // that kind were chosen.
        String resId[] = AuthorizationUtil.getParameterValues(request,"RESOURCEID");//Getting resId for resource featch which are selected checkbox
        String groupId[] = AuthorizationUtil.getParameterValues(request,"GROUPID");
        request.getParameter("pviewstatus");
        String userAccess= request.getParameter("PassShaOwnTy2");
        String otherUsers= request.getParameter("PassShaOwnTy3");
        String emailIdCheck= request.getParameter("shaemailbutton");
        String[] emailIds= AuthorizationUtil.getParameterValues(request,"shamailid");
        String[] notifiedUsers= AuthorizationUtil.getParameterValues(request,"shanotifyUser");
        String[] notifiedUserGroups= AuthorizationUtil.getParameterValues(request,"shanotifyUsergrp");
        boolean isPasswdReset = false;
        String isReset = request.getParameter("resetPassCheck");
        
        String[] addUser=AuthorizationUtil.getParameterValues(request, "addUser");
        String[] remUser=AuthorizationUtil.getParameterValues(request, "remUser");
        // The request's shanotifyUser and shanotifyUsergrp values are replaced by lists built from
        // the stored BULK_RESOURCE_DISCOVERY settings and the add and remove lists; addUser and
        // remUser are reused for the group lists.
        notifiedUsers = PMPNotificationUtils.getupatednotifiedUsers("BULK_RESOURCE_DISCOVERY", "1", addUser, remUser);
    	addUser=AuthorizationUtil.getParameterValues(request, "addGrp");
    	remUser=AuthorizationUtil.getParameterValues(request, "remGrp");
        notifiedUserGroups = PMPNotificationUtils.getupatednotifiedGroup("BULK_RESOURCE_DISCOVERY", "1", addUser, remUser);
        String isUserToBeNotified=request.getParameter("notifyuser");
    	String isUserGrpTobeNotified=request.getParameter("notifyusergroup");
    	Boolean notifyUserAndUserGrpStat = false;
    	// Notifying either users or user groups forces the other-users option to "on".
    	if("notifyuser".equals(isUserToBeNotified) || "notifyusergroup".equals(isUserGrpTobeNotified)){
    		otherUsers = "on";
    		notifyUserAndUserGrpStat = true;
    	}
    	// Passwords are reset during discovery only when resetPassCheck is exactly "choose"; any
    	// other value or a missing parameter leaves it false.
    	if("choose".equals(isReset)){
    		isPasswdReset = true;
    	}
    	BulkPasswordChangeDetails bpcDetails = new BulkPasswordChangeDetails();
        bpcDetails.setUserAccess(userAccess);
        bpcDetails.setOtherUsersCheck(otherUsers);
        bpcDetails.setEmailIdCheck(emailIdCheck);
        bpcDetails.setEmailIds(emailIds);
        bpcDetails.setNotifiedUsers(notifiedUsers);
        bpcDetails.setNotifiedUserGroups(notifiedUserGroups);
        bpcDetails.setGroupIds(groupId);
        bpcDetails.setNotifyUserAndUserGrp(notifyUserAndUserGrpStat);
        bpcDetails.setNotifyUser("notifyuser".equals(isUserToBeNotified));
        bpcDetails.setNotifyUserGrp("notifyusergroup".equals(isUserGrpTobeNotified));
        
        String webClientValue = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "BULK_PASS_CHANGE");
        // The marker is removed before the check, so one marker admits a single request and a
        // repeat submission is refused.
        PasstrixliteUtil.removeSessionDataTypeAttribute(request, "BULK_PASS_CHANGE");
        if ( MSPUtil.isValid(webClientValue) && webClientValue.equals("BULK_PASS_CHANGE") )
        {
	        try
	        {
	        	ArrayList resIds = new ArrayList();
	        	// Group ids are expanded to resource ids through BulkSyncDetailsUtil for this
	        	// user. When groups are present, that list is used and the RESOURCEID values are
	        	// ignored.
	        	if(groupId != null){
	        		resIds = BulkSyncDetailsUtil.getResourceIdList(userId, groupId);
	        	}
	        	if ( resId != null || groupId != null )
	          	{
	        		String rIds[] = null;
	        		if(groupId != null){
	        			// The resource ids are copied as strings so the job gets the same string
	        			// array form that a plain resource selection provides.
	        			String resourceIds[] = new String[resIds.size()];
		        		for (int i = 0; i < resIds.size(); i++) {
		                   	resourceIds[i] = resIds.get(i).toString();
		        		}
		        		rIds = resourceIds;
	        		}
	        		else{
	        			rIds = resId;
	        		}
	        		// The job carries the requesting user, address, reset flag, resource ids and
	        		// serialized notification details, so it can run without the request or
	        		// session.
	        		PMPJSON jobProperties = new PMPJSON();
	        		jobProperties.put("USER_NAME", userName);
	        		jobProperties.put("IPADDRESS", ipAddress);
	        		jobProperties.put("IS_PASSWORD_RESET", isPasswdReset);
	        		jobProperties.putArray("RESOURCE_ID_LIST",rIds);
	        		jobProperties.put("BULK_PASSWORD_CHANGE_DETAILS",bpcDetails.toJSON());
	        		BulkAccountDiscoveryJob job = new BulkAccountDiscoveryJob(jobProperties);
	        		PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);   
	          	}
	         } 
	         catch ( Exception e ) 
	         {
	             e.printStackTrace();
	         }	         
	        return WebViewAPI.sendResponse ( request, response, true, message, null );
        }
        
        // Reached when the session marker is absent or holds another value: the attempt is audited
        // as forbidden and a failure response is returned.
        PersistenceHandler.userAudit ( I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden") ); 
        log.log ( Level.SEVERE, "Access to the BulkPasswordChange has been forbidden" );
        return WebViewAPI.sendResponse ( request, response, false, I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), null );
    }
}
