/*
 * Deletes or trashes the accounts named by ACCOUNTID after checking the caller's access and each
 * account's dependencies. A bulk-operation audit entry is written first. Each id is then mapped to
 * its password id and resource and checked against the user's owned and managed resources. It is
 * also screened for use in settings, by a landing server, for PTA, or with a private key when SSH
 * is licensed. Accounts that pass are collected and deleted together after the loop, and the
 * response names the first blocking reason found, or success.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TrashConstant;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteAccountAction extends Action 
{
    private static Logger log = Logger.getLogger(DeleteAccountAction.class.getName());
    
	public void execute(ActionContext context, HttpServletRequest request,
            HttpServletResponse response) throws Exception 
    {
	    String ipAddress = ClientUtil.getRemoteHost(request);
	    String loginUser = PasstrixliteUtil.getUserName(request);
	    String[] ids = AuthorizationUtil.getParameterValues(request,"ACCOUNTID");
	    long startTime = System.currentTimeMillis();
		Long loginUserId = PersistenceHandler.getUserId(request);
		boolean isDeleteSuccess = true;
		boolean isLandingServerAccount = false;
		boolean isUsedForPTA = false;
		boolean isPrivateKeyAccount = false;
		boolean isKMPLicense = FeatureEditionMapper.isSSHLicensed();
		boolean isPrivateKeyAvailable;
		HashMap isAccountUsedForSetting = new HashMap();
		// Setting the system property delacc.ignore.checks to true skips every dependency check,
		// so each permitted account is deleted.
		boolean ignoreAccDelCheck = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("delacc.ignore.checks", "false"));//No I18n
		String result = "";
		String message = "";
		// An absent deleteType stays null; a non-numeric value throws NumberFormatException out of
		// execute.
		Long deleteType=request.getParameter("deleteType")!=null?Long.valueOf(Long.parseLong(request.getParameter("deleteType"))):null;
		String type = AuditConstants.bulkResourceOperationTriggered;
		String bulkOperationReason =I18NUserUtil.getMsg("java.reason.bulk_account_deletion");
                // deleteType 1 only changes the audit reason to the trash wording. The audit on
                // the next line is written even when no ids were sent.
                if(deleteType != null && deleteType.equals(new Long(1L))){
        	bulkOperationReason =I18NUserUtil.getMsg("java.reason.bulk_accounts_trashed");
        }
		PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.operation.bulk_operation"), "N/A", loginUser, ipAddress, type, bulkOperationReason, null,null, 1);
		if(ids != null && ids.length != 0)
		{
		    List<String> deleteAccountList = new ArrayList<String>();
			List<String> list = new ArrayList(Arrays.asList(ids));
			ArrayList resourceList = ResourceUtils.getManagedOwnedResourceIds(loginUserId,request);
			log.finest("OWNED & MANAGED RESOURCES are ## "+resourceList);
			
			int size = list.size();
			
			for(int i=0; i<size; i++)
			{
			    // Each submitted id is converted to a password id, and that password id is what
			    // gets collected and deleted.
			    String passwdId =ResourceUtils.getPasswdId(Long.parseLong(list.get(i))).toString();
			    Long resourceId = ResourceUtils.getResourceId(Long.valueOf(passwdId));
				// An empty resourceList skips this check. A single id outside the list ends the
				// request with a forbidden response. Deletion happens after the loop, so nothing
				// from this batch has been deleted at that point.
				if(!resourceList.isEmpty() && !resourceList.contains(resourceId)){
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),  loginUser, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
				     log.log(Level.SEVERE,"Access to the view DeleteAccountAction has been forbidden");
				     WebViewAPI.sendResponse(request,response,false,I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"),null);
				     return;
				}
			    
			    if(ignoreAccDelCheck)
			    {
			        deleteAccountList.add(passwdId);
			    }
			    else
			    {
		                Long accId = ResourceUtils.getAccountId(Long.valueOf(passwdId));
				isAccountUsedForSetting = ResourceUtils.isAccountUsedForSettings(accId);
				boolean isLSAccount = LandingServerUtils.isAccountUsedByLandingServer(accId); 
				isUsedForPTA = PAMConnector.pamAccess.isAccountUsedForPTA(accId);
				// Reset for each account. isPrivateKeyAccount and isLandingServerAccount stay true
				// once any account sets them, while isUsedForPTA keeps only the last checked
				// account's value.
				isPrivateKeyAvailable=false;
				
				if(isKMPLicense){
				    isPrivateKeyAvailable= ResourceUtils.isPrivateKeyAvailableForAccount(accId);
				}

				if(isPrivateKeyAvailable){
				    isPrivateKeyAccount=true;
				}
                                if(isLSAccount){
					isLandingServerAccount=isLSAccount;
				}
	                        
	                        // A settings dependency takes precedence over the other checks and
	                        // stores its MESSAGE text, which a later such account overwrites. For
	                        // example, with ids 5 and 7, where 5 is used in settings and 7 is
	                        // clean, only 7 is deleted and the reply reads deletion not completed
	                        // plus 5's message.
	                        if(isAccountUsedForSetting != null && !isAccountUsedForSetting.isEmpty())
	                        {
					message = (String)isAccountUsedForSetting.get("MESSAGE"); 
					isDeleteSuccess = false;
				}
	                        else if(!isLSAccount && !isPrivateKeyAvailable && !isUsedForPTA)
				{
	                            deleteAccountList.add(passwdId);
				}
	                        else {
					isDeleteSuccess = false;
				}
			    }
			}
			
			if(deleteAccountList.size() > 0)
			    {
				// When the edition supports the AccessControl_LSP feature, PAM links are removed
				// before the accounts themselves. The local group call needs the ids as Long,
				// which is why the second list is built.
				if(Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported())
    				{
					PAMConnector.pamAccess.removeADMPatAccResDelete(deleteAccountList.toArray(new String[deleteAccountList.size()]), loginUser, ipAddress,deleteType);
					List<Long> deleteAccList = new ArrayList<Long>();
					for(String deleteAccountId : deleteAccountList)
					{
						deleteAccList.add(Long.valueOf(Long.parseLong(deleteAccountId)));
					}
					PAMConnector.pamAccess.removeLocalGroupatAccResDelete(deleteAccList.toArray(new Long[deleteAccList.size()]), loginUser, ipAddress,deleteType,1);
				}
				PersistenceHandler.deleteAccounts(deleteAccountList.toArray(new String[deleteAccountList.size()]), loginUser, ipAddress,deleteType);
				// Password details are removed after deleteAccounts, using the same id array.
				ResourceUtils.deletePasswordDetails(deleteAccountList.toArray(new String[deleteAccountList.size()]));
			    }
		        
			// Blocking reasons are reported in a fixed order: private key, landing server, PTA,
			// then the generic settings message. Only one reason appears even if several apply.
			if(!isDeleteSuccess && isPrivateKeyAccount){
				result = I18NUserUtil.getMsg("java.DeleteAccountAction.Account_deletion_not_completed")+" "+I18NUserUtil.getMsg("java.DeleteAccountAction.Account(s)_associated_with_keys");
			}
			else if(!isDeleteSuccess && isLandingServerAccount)
	                {
	                    result = I18NUserUtil.getMsg("java.DeleteAccountAction.Account_deletion_not_completed")+" "+I18NUserUtil.getMsg("java.DeleteAccountAction.Account(s)_used_by_landing_server");
	                }
			else if(!isDeleteSuccess && isUsedForPTA)
	                {
	                    result = I18NUserUtil.getMsg("java.DeleteAccountAction.Account_deletion_not_completed")+" "+I18NUserUtil.getMsg("java.DeleteAccountAction.Account(s)_used_for_PTA.api.failure");
	                }
	                else if(!isDeleteSuccess)
                    {
                	    result = I18NUserUtil.getMsg("java.DeleteAccountAction.Account_deletion_not_completed")+" "+message;
                    }
	                else if(isDeleteSuccess){
	                	// When deleteType does not equal TrashConstant.DELETE_PERMANENTLY, the
	                	// message says the accounts were moved to trash.
	                	if (TrashConstant.DELETE_PERMANENTLY.equals(deleteType)){
	                            result = I18NUserUtil.getMsg("java.DeleteAccountAction.Accounts_deleted_successfully"); 
	                	}else{
	                	    result = I18NUserUtil.getMsg("java.TrashAction.Accounts_moved_to_trash");
	                	}

	                }
	        long endTime = System.currentTimeMillis();
		log.info(" Time taken to Delete Accounts " + list + " is  #### " +( endTime - startTime) + "  ####   milli seconds and ignoreAccDelCheck is #### "+ ignoreAccDelCheck);
		}
        
        // The status flag is true even when deletion was incomplete or no ids were sent; when no
        // ids were sent, the message is empty.
        WebViewAPI.sendResponse(request,response,true,result,null);
    }
}
