/*
 * Handles a submitted bulk password-reset request: it reads the selected resources, accounts or
 * groups and the reset and notification options, writes audit records, and hands the work to a
 * background reset daemon. A one-time session marker gates the request; without it the request is
 * audited and rejected as forbidden. Group and account selections are first turned into a map from
 * resource id to account ids, which goes to the group daemon, while a plain resource selection
 * goes to the resource daemon. Notification and sharing options travel to either daemon inside one
 * BulkPasswordChangeDetails object.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.BulkGroupPasswordResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.BulkResourcePasswordResetDaemon;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;
import com.adventnet.passtrix.utils.BulkPasswordChangeUtil;
import com.adventnet.passtrix.utils.ExpiryViolatedConflictPasswordsResetUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BulkPasswordChange extends DefaultViewController implements WebConstants 
{
    private static Logger log=Logger.getLogger(BulkPasswordChange.class.getName());
    
    public ActionForward processViewEvent ( ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType ) throws Exception
    {
        String userName = PasstrixliteUtil.getUserName(request);
    	Long userId = PersistenceHandler.getUserId(request); 
        String ipAddress=ClientUtil.getRemoteHost(request);
        String message = I18NUserUtil.getMsg("java.BulkPasswordChange.Bulk_Password_Change_is_triggeredPlease");
        // Resource, account and group ids arrive as parallel multi-valued request parameters; any
        // of them may be null when nothing of that kind was selected.
        String resId[] = AuthorizationUtil.getParameterValues(request,"RESOURCEID");//Getting resId for resource featch which are selected checkbox
        String accountIdsString[] = AuthorizationUtil.getParameterValues(request,"ACCOUNTID");
        String resetAllType = request.getParameter("BulkResetAllType");
        
        // For the three reset-all modes the account ids come from
        // ExpiryViolatedConflictPasswordsResetUtil and replace whatever ACCOUNTID values the
        // request carried.
        if("ExpiredPasswords".equals(resetAllType) || "ViolatedPasswords".equals(resetAllType) || "ConflictingPasswords".equals(resetAllType))
        {
        		accountIdsString=ExpiryViolatedConflictPasswordsResetUtil.getAccountIDForResetAll(resetAllType);
        }
        
        Long accountIds[] = null;
        
        // Each id is parsed with Long.parseLong, so a non-numeric value throws
        // NumberFormatException here, outside the later try block, and leaves the method. An empty
        // or null list leaves accountIds null.
        if(accountIdsString!=null && accountIdsString.length > 0)
        {
        	accountIds = new Long[accountIdsString.length];
        	int i = 0; 
        	for(String accountId : accountIdsString)
        	{
        		accountIds[i++] = Long.parseLong(accountId);
        	}
        }
        
        String groupId[] = AuthorizationUtil.getParameterValues(request,"GROUPID");
        String pwd_to_use = request.getParameter("passwd_to_use");
        String password = request.getParameter("password");
        String reason = request.getParameter("notes");
        String remote_reset = request.getParameter("remote_reset");
        // Remote reset survives only when the user holds both the bulk-reset and the remote-reset
        // feature roles; lacking either one clears it.
        if(!(request.isUserInRole(Roles.FeatureRole.get("PasswordReset_Bulk").roleName)) || 
				!(request.isUserInRole(Roles.FeatureRole.get("PasswordReset_Remote").roleName)))
	    {
			remote_reset = null;	
	    }
        
        String pviewstatus = request.getParameter("pviewstatus");
        String userAccess= request.getParameter("PassShaOwnTy2");
        String otherUsers= request.getParameter("PassShaOwnTy3");
        String emailIdCheck= request.getParameter("shaemailbutton");
        String[] emailIds= AuthorizationUtil.getParameterValues(request,"shamailid");
        String[] notifiedUsers= AuthorizationUtil.getParameterValues(request,"shanotifyUser");
        String[] notifiedUserGroups= AuthorizationUtil.getParameterValues(request,"shanotifyUsergrp");
        
        /*Additionals for new BULK_RESET_PASSWORD module*/
        String[] addUser=AuthorizationUtil.getParameterValues(request, "addUser");
        String[] remUser=AuthorizationUtil.getParameterValues(request, "remUser");
        // The shanotifyUser and shanotifyUsergrp values read above are replaced by lists built
        // from the stored BULK_RESET_PASSWORD settings plus the add and remove lists. addUser and
        // remUser are reused to carry the group add and remove lists.
        notifiedUsers = PMPNotificationUtils.getupatednotifiedUsers("BULK_RESET_PASSWORD", "1", addUser, remUser);
    	addUser=AuthorizationUtil.getParameterValues(request, "addGrp");
    	remUser=AuthorizationUtil.getParameterValues(request, "remGrp");
        notifiedUserGroups = PMPNotificationUtils.getupatednotifiedGroup("BULK_RESET_PASSWORD", "1", addUser, remUser);
    	String isUserToBeNotified=request.getParameter("notifyuser");
    	String isUserGrpTobeNotified=request.getParameter("notifyusergroup");
    	Boolean notifyUserAndUserGrpStat = false;
    	// Choosing to notify either users or user groups forces the other-users option to "on",
    	// whatever PassShaOwnTy3 held.
    	if("notifyuser".equals(isUserToBeNotified) || "notifyusergroup".equals(isUserGrpTobeNotified)){
    		otherUsers = "on";
    		notifyUserAndUserGrpStat = true;
    	}
        
        BulkPasswordChangeDetails bpcDetails = new BulkPasswordChangeDetails();
        bpcDetails.setUserAccess(userAccess);
        bpcDetails.setOtherUsersCheck(otherUsers);
        bpcDetails.setEmailIdCheck(emailIdCheck);
        bpcDetails.setEmailIds(emailIds);
        bpcDetails.setNotifiedUsers(notifiedUsers);
        bpcDetails.setNotifiedUserGroups(notifiedUserGroups);
        bpcDetails.setGroupIds(groupId);
        SecureRandom rand=new SecureRandom(); 
        // nextInt(900) yields 0 to 899, so the instance id always falls between 100 and 999; a
        // draw of 0 gives 100 and a draw of 899 gives 999.
        Long randomNum=(long)(rand.nextInt(900) + 100);
        bpcDetails.setInstanceId(randomNum);
        bpcDetails.setNotifyUserAndUserGrp(notifyUserAndUserGrpStat);
        bpcDetails.setNotifyUser("notifyuser".equals(isUserToBeNotified));
        bpcDetails.setNotifyUserGrp("notifyusergroup".equals(isUserGrpTobeNotified));
        
        String type = AuditConstants.bulkResourceOperationTriggered;
        String bulkResetReason = I18NUserUtil.getMsg("java.reason.bulk_password_reset_operation");
        
        // With groups selected, one bulk-operation record is written and then one record per group
        // under the group-reset type. The notes from the request are replaced by the group reset
        // message.
        if(groupId != null)
        {
         	 type = AuditConstants.bulkResourceGroupOperationTriggered;
         	 reason = I18NUserUtil.getMsg("java.reason.group_password_reset_performed");
      	 	
         	 PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.operation.bulk_operation"), "N/A", userName, ipAddress, type, bulkResetReason, null, null, 1);
         
         	 //Constants can be used to type and the message
         	 type = AuditConstants.groupPasswordResetTriggered;
         
         	
         	 for(String gId : groupId)
         	 {
	      	 	// new Long(gId) throws NumberFormatException on a non-numeric group id, which also
	      	 	// leaves the method before any reset starts.
	      	 	String groupName = PMPUtils.getGroupName(new Long(gId));
	      	 	String groupNameAsResourceName = I18NUtil.getMsg("java.EditResourceGroup.sysName_Group_Name", new String[] { groupName });
	      	 	String auditReason = I18NUtil.getMsg("java.group.bulk_password_reset_triggered_for_group", new String[] { groupName });
                        
	      	 	PersistenceHandler.resourceAudit(groupNameAsResourceName, "N/A", userName, ipAddress, type, auditReason, null, null, 1);
         	 }
        }
        else
        {
        	// Without groups, a single bulk-operation audit record is written under the resource
        	// type.
        	PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.operation.bulk_operation"), "N/A", userName, ipAddress, type, bulkResetReason, null, null, 1);
        }
        
        // A missing or blank reason is stored as "N/A" before it reaches the daemons.
        if(reason== null || "".equals(reason))
        	reason="N/A";
        
        String webClientValue = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "BULK_PASS_CHANGE");
        // The marker is removed before it is checked, so each marker admits only one request; a
        // second submission without a fresh marker takes the forbidden path at the end.
        PasstrixliteUtil.removeSessionDataTypeAttribute(request, "BULK_PASS_CHANGE");
        if ( MSPUtil.isValid(webClientValue) && webClientValue.equals("BULK_PASS_CHANGE") ) 
        {
            boolean isModifyAccessAllowed = false;

            // The modify-access check runs only for group selections; one group outside the user's
            // managed groups rejects the whole request with an audit record.
            if(groupId != null)
            {
             	isModifyAccessAllowed = isUserHavingModifyAccess(userId, groupId);

                if ( !isModifyAccessAllowed ) 
                {
                    PersistenceHandler.userAudit ( I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden") ); 
                    log.log ( Level.SEVERE, "Access to the BulkPasswordChange has been forbidden" );
                    return WebViewAPI.sendResponse ( request, response, false, I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), null );
                }
            }
            
            HashMap accIdMap = new HashMap();
            
            if(groupId != null)
            {
            	// For groups, BulkPasswordChangeUtil builds the resource-to-accounts map from the
            	// user id and the group ids.
            	accIdMap = BulkPasswordChangeUtil.getAccountIdMap(userId, groupId);
            }
            else if(accountIds != null)
            {
            	// Accounts are grouped by their resource. For example, accounts 11 and 12 on
            	// resource 5 and account 20 on resource 7 give {5=[11, 12], 7=[20]}.
            	for(Long accountId : accountIds)
            	{
            		long resourceId = PMPNotificationUtils.getResourceId(accountId);
            		ArrayList list = new ArrayList();
            		if ( accIdMap.containsKey(resourceId) ) {
            			list = (ArrayList) accIdMap.get(resourceId);
                    }
            		
                    list.add(accountId);
                    accIdMap.put(resourceId, list);  
            		
            	}
            }
        
            try
	        {
	        	if ( resId != null || groupId != null || accountIds != null )
	          	{
	
            		// The resource daemon is used only when resource ids were sent and no account
            		// map was built; once accounts or groups fill the map, the RESOURCEID values
            		// are ignored.
            		if(resId!=null && accIdMap.isEmpty())
            		{
            			BulkResourcePasswordResetDaemon.feedDataToQueue(resId, pwd_to_use, password, reason, remote_reset, userName, userId, ipAddress, pviewstatus, bpcDetails);
            			BulkResourcePasswordResetDaemon.start();
            		}
	               
	           	   if(!accIdMap.isEmpty())
	           	   {
	           		   // Each daemon is fed its queue data before start is called, so the queued
	           		   // work is in place when the daemon runs.
	           		   BulkGroupPasswordResetDaemon.feedDataToQueue(accIdMap, pwd_to_use, password, reason, remote_reset, userName, userId, ipAddress, pviewstatus, bpcDetails);
	           		   BulkGroupPasswordResetDaemon.start();
	           	   }
	         	}
	         } 
	         catch ( Exception e ) 
	         {
	             e.printStackTrace();
	         }
	         
	        return WebViewAPI.sendResponse ( request, response, true, message, null );
        }
        // Reached when the session marker is absent or holds another value: the attempt is audited
        // as forbidden and a failure response is sent.
        PersistenceHandler.userAudit ( I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden") ); 
        log.log ( Level.SEVERE, "Access to the BulkPasswordChange has been forbidden" );
        return WebViewAPI.sendResponse ( request, response, false, I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), null );        
    }	
    /**
     * Returns true only when every group id is among the groups the user manages, and stops at the
     * first one that is not. An empty array returns true.
     */
    private boolean isUserHavingModifyAccess(Long userId, String[] groupIdArray) 
    {
    	Long groupId = null;
    	
    	ArrayList<Long> managedGroupIds = NestedGroupUtils.getManageGroupIds(userId);

    	for(int i=0; i<groupIdArray.length; i++)
        {
    		// Ids are trimmed before parsing, so surrounding spaces are accepted, but a
    		// non-numeric id throws NumberFormatException.
    		groupId = Long.valueOf(groupIdArray[i].toString().trim());
        	
        	if(!managedGroupIds.contains(groupId))
            {
            	return false;
            }
         }
    	return true;
    }
}
