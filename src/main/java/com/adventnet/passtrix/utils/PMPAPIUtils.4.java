package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.sshd.PMPSSHD;
import com.adventnet.persistence.DataObject;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPAPIUtils
{
  private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());

  /**
   * Resets one account password through the API and returns "message" and "resultCode". Codes: 0
   * for success, 1 for a store type, 2 for a missing help desk request or a failed change, 3 for
   * no rights, 4 for a missing reason, 5 for a policy failure, 6 for a password in use, 7 for an
   * unknown resource, 8 for an unknown account, 9 for a missing role.
   */
  public static Map reset(String resourceName, String accountName, String newPassword, String reason, String userName, String ipAddress,
  boolean isRemote,String helpdeskReqId)
  {
    Map result = new Hashtable();
    String message = null;
    int resultCode = 0;

    try {
      long userId = PersistenceHandler.getUserId(userName);
      boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
      Long resourceId = PersistenceHandler.getResourceId(resourceName, null);
      if (resourceId == null) {
        message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource___resourceName", new String[] { resourceName });
        resultCode = 7;

        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));

        return result;
      }
      // With an account name, this lookup returns the account's ID rather than the resource's.
      Long accountId = PersistenceHandler.getResourceId(resourceName, accountName);
      if (accountId == null) {
        message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Account___accountName", new String[] { accountName });
        resultCode = 8;

        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));

        return result;
      }

      if (!(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("PasswordReset_Basic").roleName))){
    	    message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{userName})+" "+ I18NUtil.getMsg("pmp.vct.emp.Operation_performed")+" : "+I18NUtil.getMsg("jsp.admin.GeneralSetting.Password_Reset");
    	    PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress,AuditConstants.accessForbidden,message,null,null,3);
        resultCode = 9;
        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));
        return result;
      }
      
      if(isRemote && (!(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("PasswordReset_Remote").roleName)))){
    	    message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{userName})+" "+I18NUtil.getMsg("pmp.vct.emp.Operation_performed")+" : "+I18NUtil.getMsg("jsp.advert.feature.Remote_Password_Reset");
    	    PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress,AuditConstants.accessForbidden,message,null,null,3);
        resultCode = 9;
        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));
        return result;
      }
        
      	Long passwordId = PersistenceHandler.getPasswordId(accountId);
      	String oldPassword = PersistenceHandler.getPassword(passwordId);
      	String osType = PersistenceHandler.getOSType(resourceName);
		boolean isEnforceReason = PMPUtils.isSettingEnabled("ENFORCEREASON");
		boolean isEnforceResetHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK");
		boolean isEnforceResetNoHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK");
		// Super admins bypass both help desk enforcement settings.
		if(isSuperAdmin){
			isEnforceResetHelpDesk = false;
			isEnforceResetNoHelpDesk = false;
		}
		// This is taken before the next line clears the help desk flag, so help desk handling
		// still runs when both settings are on.
		boolean helpdeskReset=isEnforceResetHelpDesk | isEnforceResetNoHelpDesk;
		// When both settings are on, the no-help-desk mode wins and a request ID is not demanded.
		if(isEnforceResetHelpDesk && isEnforceResetNoHelpDesk)
			isEnforceResetHelpDesk = false;
		if(isEnforceResetHelpDesk)
			isEnforceResetHelpDesk = HelpDeskUtil.isResetHelpDeskEnabledOnAccount(new Long(accountId));
		// When this check passes with enforcement on, helpdeskReqId is non-null and non-empty, so
		// the trim further down cannot meet null.
		if(isEnforceResetHelpDesk && (helpdeskReqId == null || helpdeskReqId.isEmpty())){
	        message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_HelpDesk_for_password_reset");
	        resultCode = 2;
	        result.put("message", message);
	        result.put("resultCode", Integer.valueOf(resultCode));
	        return result;
		}
		if(isEnforceReason && (reason == null || reason != null && reason.trim().isEmpty())){
	        message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Reason_for_password_modify");
	        resultCode = 4;
	        result.put("message", message);
	        result.put("resultCode", Integer.valueOf(resultCode));
	        return result;
		}else if(!isEnforceReason){
	        if(reason == null){
	          reason = I18NUtil.getMsg("java.AddAccountAction.NA");
	        }
	        // When reasons are optional, the reason is wrapped in a "changed by" text from the
	        // default bundle, with the NA text standing in for a null reason.
	        reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPAPIUtils.Password_Changed_by_", new String[] {userName, reason });
      		}
      	// Key, file and license store resources cannot be reset here.
      	if((osType != null) && 
      		("Key Store".equals(osType)|| "File Store".equals(osType) || "License Store".equals(osType)))
      	{
      		message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Not_Permitted__Resource");
      		resultCode = 1;
      	}
      	else if(accountId != null)
      	{
      		if(!PasswordUtils.isPasswordResetAllowed(passwordId, userId)){
      			message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do",new String[] { userName });
      			resultCode = 3;
      			PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accessForbidden,I18NUtil.getMsg("java.PMPAPIUtils.User_attempted_to_modify_unauthorized"), null, null, 3);
      			result.put("message", message);
      			result.put("resultCode", Integer.valueOf(resultCode));
      			return result;
      		}

	     	// A null or empty new password skips policy validation.
	     	if(newPassword != null && !newPassword.isEmpty()){
	    		Long accPolicyId = ResourceUtils.getAccountPolicyId(accountId);
	    		String isCompliant = ClientUtil.validatePassword(newPassword, accPolicyId, accountName, accountId);
	            if(isCompliant != null && !"SUCCESS".equals(isCompliant))
	            {
	            	message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password__", new String[] { isCompliant });
			        resultCode = 5;
			        result.put("message", message);
			        result.put("resultCode", Integer.valueOf(resultCode));
			        return result;
	     		   }
	     	      }


		      	int status = AccessControlUtils.isChangePasswordAllowed(passwordId, userId);
		
		      	// Code 6 is returned while the password is in use.
		      	if(status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber)
		      	{
		      		message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password_is_currently_being");
			        resultCode = 6;
			        result.put("message", message);
			        result.put("resultCode", Integer.valueOf(resultCode));
			        return result;
		      	}
		      	if((reason == null || reason.trim().isEmpty()) && !isEnforceReason)
		      		reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
				if(helpdeskReset){
					boolean noHelpDeskCheck=false;
					HashMap resultMap=null;
					boolean result1=false;
					boolean hdAccess=false;
					String auditReason=null;
					// A supplied request ID, or an enforced one, is checked against the help desk.
					// Otherwise the ID is recorded as not entered and the reset is treated as
					// approved.
					if (((helpdeskReqId!= null && !helpdeskReqId.trim().isEmpty()) || isEnforceResetHelpDesk)) {
						helpdeskReqId = helpdeskReqId.trim();
						resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskReqId, passwordId, userId,"RESET");
						result1 = (Boolean) resultMap.get("RESULT");
						hdAccess = (Boolean) resultMap.get("HDACCESS");
						auditReason = (String) resultMap.get("AUDITREASON");
					} else{
						noHelpDeskCheck=true;
						result1=true;
						helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
					}
					// In an approved audit entry, the reason gets the help desk audit text and
					// request ID prepended, except when no check was made.
					if(result1)
					{
						if(!noHelpDeskCheck)
							reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") +":"+helpdeskReqId+" - "+ I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
						PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeApproved,reason, null, null, 3,helpdeskReqId);
					}
					else{
						// A failed check blocks the reset with code 3 and a dropped audit entry,
						// unless the no-help-desk mode is active.
						if(!isEnforceResetNoHelpDesk){
							if(hdAccess){
								reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") +":"+helpdeskReqId+" - "+ I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
								PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeDropped,reason, null, null, 3,helpdeskReqId);
					            message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not__helpdesk_reset",new String[] { userName });
					            resultCode = 3;
					            result.put("message", message);
					            result.put("resultCode", Integer.valueOf(resultCode));
					            return result;
							}else{
								if(!noHelpDeskCheck)
									reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") +":"+helpdeskReqId+" - "+ I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
								PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeDropped,reason, null, null, 3,helpdeskReqId);
					            message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not__helpdesk_reset",new String[] { userName });
					            resultCode = 3;
					            result.put("message", message);
					            result.put("resultCode", Integer.valueOf(resultCode));
					            return result;
							}
						}else{
							if(!noHelpDeskCheck)
								reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") +":"+helpdeskReqId+" - "+ I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
							PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeApproved,reason, null, null, 3,helpdeskReqId);
						}
					}
				}
				// Remote resets map the returned status strings. The agent and gateway statuses
				// keep code 0, any other non-SUCCESS text gives code 2, and null is reported as
				// success.
				if(isRemote){
					ChangePassword obj = new ChangePassword();
					message = obj.ChangeRemotePassword( resourceName, accountName, newPassword, reason,"true",userName,ipAddress,3);
					if(message != null && "AGENT_SUCCESS".equals(message)){
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.Password_reset_triggered_via_agent");
					}else if(message != null && "APPGATEWAY".equals(message)){
						message = I18NUserUtil.getMsg("java.application_gateway.Password_reset_triggered_via_appgateway");
					}else if(message != null && !"SUCCESS".equals(message)){
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password_reset_failed");
						resultCode = 2;
					}else{
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.Password_changed_successfully");
					}
				}
				else{
					// The old password is read before the change so that it can go into the
					// history.
					boolean isSuccess = PersistenceHandler.ChangePassword(accountName, resourceName, oldPassword, newPassword, reason, userName,ipAddress);
					DataObject auditDO = PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChanged, reason, null, null, 3);
					AutoLogonHelperUtil.updatePasswordHistory(oldPassword, resourceId, accountId, reason, userName, ipAddress, new Long(3), auditDO);
					message = I18NUserUtil.getMsg("java.PMPAPIUtils.Password_changed_successfully");
					if(!isSuccess)
					{
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password_reset_failed");
						resultCode = 2;
					}
				}
      	}
      	else
      	{
      		message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do",new String[] { userName });
      		resultCode = 3;
      	}
    	} catch (Exception ex) {
      log.log(Level.FINEST, ex.getMessage(), ex);
    	}

    result.put("message", message);
    result.put("resultCode", Integer.valueOf(resultCode));

    return result;
  }

  public static Map createResource(String resourceName, String resourceType, String accountName, String newPassword, String notes, String userName, String ipAddress)
  {
    return createResource(resourceName, resourceType, accountName, newPassword, notes, userName, ipAddress, null);
  }

  /**
   * Callers without a file get the full overload with a null stream and file name.
   */
  public static Map createResource(String resourceName, String resourceType,String accountName, String newPassword, String notes, String userName, String ipAddress, HashMap additionalResDetails)
  {
    return createResource(resourceName, resourceType, accountName, newPassword, notes, userName, ipAddress, additionalResDetails,null,0);
  }

  public static Map createResource(String resourceName, String resourceType,String accountName, String newPassword, String notes, String userName, String ipAddress, HashMap additionalResDetails, String requestFrom,int clientType)
  {
	    return createResource( resourceName,  resourceType, accountName,  newPassword,  notes,  userName,  ipAddress, additionalResDetails, null, null,requestFrom,clientType);
  }

  /**
   * Creates a resource, or adds an account to an existing one, and returns "message" and
   * "resultCode". On success it also returns "resourceId" and "ACCOUNTID". Codes: 0 for success, 1
   * for a store type without a file, 2 for failure, 4 for the license limit, 5 for a policy
   * failure, 6 when addResource returns other text, 9 for a missing role.
   */
  public static Map createResource(String resourceName, String resourceType,String accountName, String newPassword, String notes, String userName, String ipAddress, HashMap additionalResDetails, InputStream uploadedFileStream, String fileName, String requestFrom,int client)
  {
    Map result = new Hashtable();
    String message = null;

    int resultCode = 0;
    Long resourceID = null;
    Long accountId = null;
    try
    {
      long userId = PersistenceHandler.getUserId(userName);
      int clientType = PMPAPIUtil.getClientType(client, requestFrom);    
      if(!(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource_Add").roleName))){
    	    message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{userName})+" "+I18NUtil.getMsg("pmp.vct.emp.Operation_performed")+" : "+I18NUtil.getMsg(".index.Add_Resource");
    	    PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress,AuditConstants.accessForbidden,message,null,null,clientType);
        resultCode = 9;
        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));
        return result;
      }
      // Naming an existing resource means adding an account to it, which needs the account-add
      // role as well.
      if(( resourceName != null) && (PersistenceHandler.isResourceExists( resourceName)) && !(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("UserAccount_Add").roleName))){
    	    message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{userName})+" "+I18NUtil.getMsg("pmp.vct.emp.Operation_performed")+" : "+I18NUtil.getMsg("pmp.mid.Add_Account");
    	    PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress,AuditConstants.accessForbidden,message,null,null,clientType);
        resultCode = 9;
        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));
        return result;
      }
      String OSType = resourceType;
      // Store types are accepted only when a file is uploaded.
      if((OSType != null) && ((OSType.equals("Key Store")) || (OSType.equals("File Store")) || (OSType.equals("License Store")) ) && fileName == null)
      {
        message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Not_Permitted__Resource");
        resultCode = 1;
      }
      else
      {
    	 // The policy applies only to a non-blank password without a file, and only when the
    	 // resource name is non-null. The account policy name beats the resource policy name, and
    	 // that beats the stored or default policy.
    	 if(newPassword != null && !newPassword.trim().isEmpty() && fileName == null) {
    	    	boolean isEnforcePolicy = PMPUtils.isSettingEnabled("ENFORCEPOLICY");
    	    	if(isEnforcePolicy) {
	    	     	Long policyId = 0L;
	             	if(resourceName != null) {
	    	               	String resPasswordPolicy = additionalResDetails != null ? (String)additionalResDetails.get("RESOURCEPASSWORDPOLICY") : null;
	    	               	String accPasswordPolicy = additionalResDetails != null ? (String)additionalResDetails.get("ACCOUNTPASSWORDPOLICY") : null;
	    	               	if(PersistenceHandler.isResourceExists(resourceName)) {
	    	               		Long resourceId = PersistenceHandler.getResourceId(resourceName, null);
	    	                	policyId = PersistenceHandler.getResourcePolicyId(resourceId);
	    	               	} else {
	    	               		policyId = PersistenceHandler.getDefaultPasswordRuleId();
	    	               	}
	    	               	if(resPasswordPolicy != null && !"".equals(resPasswordPolicy.trim())) {
	    	               		policyId = ResourceUtils.getRuleId(resPasswordPolicy);
	    	               	}
    	               		if(accPasswordPolicy != null && !"".equals(accPasswordPolicy.trim())) {
    	               			policyId = ResourceUtils.getRuleId(accPasswordPolicy);
    	               		}
    	    	                	
    	                String isCompliant = ClientUtil.validatePassword(newPassword, policyId, accountName);
    	                if(isCompliant != null && !"SUCCESS".equals(isCompliant)) {
    	                	message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password__", new String[] { isCompliant });
			        		resultCode = 5;
			        		result.put("message", message);
			        		result.put("resultCode", Integer.valueOf(resultCode));
			        		return result;
   		   				}
	             		}
    	    	}
    	      }
        boolean isValid = true;
        long resourceCount = PersistenceHandler.resourceCount();
        // -1 means the license sets no resource limit
        long allowedLicensedResouceCount = PMPLicenseUtil.getAllowedLicensedResourceCount();

        // The limit fails only when the count strictly exceeds it. With 10 allowed, a count of 10
        // still passes.
        if((allowedLicensedResouceCount != -1L) && (allowedLicensedResouceCount < resourceCount)) {
          isValid = false;
        }
        if(isValid) {
          // Existence is captured before the add, since the resource always exists afterwards. It
          // decides which success message is used.
          boolean isResExists = false;
          if(PersistenceHandler.isResourceExists(resourceName)) {
            isResExists = true;
          }
          message = addResource( resourceName,  accountName,  newPassword,  resourceType,  notes,  ipAddress,  userName,  additionalResDetails, uploadedFileStream, fileName,clientType);

          if((message != null) && ("SUCCESS".equals(message)))
          {
            message = I18NUserUtil.getMsg("java.PMPAPIUtils.Resource___resourceName", new String[] { resourceName });
            if(isResExists){
              message = I18NUserUtil.getMsg("java.PMPAPIutils.Resource_User_Account_Addition", new String[]{ accountName, resourceName});
            }
	    		String isPrivateKeyEnabled = additionalResDetails != null ? (String)additionalResDetails.get("ISPRIVATEKEYENABLED") : null;
	    		
	    		boolean isPrivKeyEnabled =  "true".equals(isPrivateKeyEnabled);
	    		resourceID = PersistenceHandler.getResourceId(resourceName,null);
	    		accountId = PersistenceHandler.getAccountId(resourceID,accountName); 
	    		ResourceUtils.setPrivateKeyEnabledForAccount(accountId, isPrivKeyEnabled);
          }
          else if(message == null)
          {
            message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed");
            resultCode = 2;
          }
          else
          {
            resultCode = 6;
          }
        }
        else if(( resourceName != null) && (PersistenceHandler.isResourceExists( resourceName))) {
          message = addResource( resourceName,  accountName,  newPassword,  resourceType,  notes,  ipAddress,  userName,  additionalResDetails,clientType);

          if((message != null) && ("SUCCESS".equals(message))) {
            message = I18NUserUtil.getMsg("java.PMPAPIutils.Resource_User_Account_Addition", new String[]{accountName,resourceName});
            
    		String isPrivateKeyEnabled = additionalResDetails != null ? (String)additionalResDetails.get("ISPRIVATEKEYENABLED") : null;
    		boolean isPrivKeyEnabled =  "true".equals(isPrivateKeyEnabled);
    		resourceID = PersistenceHandler.getResourceId(resourceName,null);
    		accountId = PersistenceHandler.getAccountId(resourceID,accountName); 
    		ResourceUtils.setPrivateKeyEnabledForAccount(accountId, isPrivKeyEnabled);
          } else if(message == null) {
            message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed");
            resultCode = 2;
          }

        }
        else
        {
          message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Only_10_resources_are");
          resultCode = 4;
        }
      }
    } catch (Exception ex) {
      log.log(Level.FINEST, ex.getMessage(), ex);
    }

    result.put("message", message);
    result.put("resultCode", Integer.valueOf(resultCode));
    if(resourceID != null){
    	result.put("resourceId", resourceID);
    }
    if(accountId != null){
    	 result.put("ACCOUNTID", accountId);
    }

    return result;
  }

  /**
   * Stops any running SSHD instance, then calls setInstance whether or not one was running.
   */
  public static void shutdownSSHD()throws Exception {
	  PMPSSHD instance = PMPSSHD.getInstance();
	  if(instance != null)
			   instance.shutdownNow(false, 0L);
	  PMPSSHD.setInstance();
  }
  
  /**
   * Reads the port stored under SSHDSERVERPORT. A non-numeric value throws NumberFormatException
   * to the caller.
   */
  public static int getSSHDServerPort()throws Exception  {
	  int port = 0;
	  Column column = new Column("Ptrx_Configuration", "CONFKEY");
	  Criteria crit = new Criteria(column,"SSHDSERVERPORT",0);	
	  DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
	  port =  Integer.parseInt((String)dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null));
	  return port;
  }
  
  /**
   * Writes the port string as given, with no range check. In editions without the
   * PasswordManagementAPI feature, this does nothing.
   */
  public static void setSSHDServerPort(String port)throws Exception {
	  if(Roles.FeatureRole.get("PasswordManagementAPI").isEditionSupported())
	  {
	    UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
		Column column = new Column("Ptrx_Configuration", "CONFKEY");
		Criteria crit = new Criteria(column,"SSHDSERVERPORT",0);	
		query.setCriteria(crit);
	    query.setUpdateColumn("CONFVALUE", port);
	    PersistenceHandler.persistence.update(query);
	  }
		
  }
}
