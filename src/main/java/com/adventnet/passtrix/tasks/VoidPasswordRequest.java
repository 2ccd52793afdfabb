/*
 * Schedules and runs a one-shot job that rejects a password access request still waiting for
 * approval at a set time. addPasswordVoidTask builds a key from the password and user ids, cancels
 * any job under that key and posts a new job for the given time. When run fires, it reads the ids
 * back, switches to the password's organisation, and rejects and audits the request only if it is
 * still pending. deletePasswordVoidTask cancels by the same key, so both methods must keep one key
 * format.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VoidPasswordRequest extends DefaultPMPRunnable{
    
    private Logger log = Logger.getLogger(VoidPasswordRequest.class.getName());
    
    Long passwdId,userId;
    String key;
    
    public VoidPasswordRequest(PMPJSON properties){
	   super(properties);
    }

    @Override
    public void run(){
	   // optLong gives 0 when the property is missing, which the check below treats as no request.
	   passwdId = getProperties().optLong("passwordId");
       userId = getProperties().optLong("USER_ID");
       key = getProperties().optString("KEY", null);
	   try{
	      log.log(Level.FINEST,"calling void password request void task...");
	      if(passwdId != 0l && userId != 0l){
	    	  OrganizationUtil.doThisForGivenOrg((p)->{
	    		  // Any request not in the waiting-for-approval state is left untouched.
	    		  if(AccessControlUtils.getRequestStatus(passwdId,userId) == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber){
		    	  String accountName = ResourceUtils.getAccountName(passwdId);
		    	  String resourceName = ResourceUtils.getResourceName(passwdId);
		          // If either name cannot be resolved, no rejection or audit is made.
		          if(accountName != null && resourceName != null){
		        	  AccessControlUtils.adminPasswordReject(passwdId,userId,false,I18NUtil.getMsg("java.VoidPasswordRequest.Password_rejected_by_PMP_system"));
		        	  PersistenceHandler.resourceAudit(resourceName, accountName, "System", "localhost", AuditConstants.passwordRejected , I18NUtil.getMsg("java.VoidPasswordRequest.Password_rejected_by_PMP_system"));
		          }
	    	  }
	    		  return null;
	    	  },MSPUtil.getOrgIdForGivenId(passwdId));
          }
	   }catch(Exception ex){
		 // Errors are only printed, and the job is not retried.
		 ex.printStackTrace();
	   }finally{
	     if(MSPUtil.isMSPEnabled){
		  PMPThreadLocal.clearClientThreadSettings();
	     }
       }
    }

	/**
	 * Cancelling first keeps at most one pending void job for each password and user pair.
	 */
	public static void addPasswordVoidTask(Long passwordId, Long userId, Date voidPasswordAt)
	{
		//cancelling existing task if any
		deletePasswordVoidTask(passwordId,userId);
		// Example: password 12 and user 5 give passwordVoid_12_5, the same string
		// deletePasswordVoidTask builds.
		String key = "passwordVoid_"+passwordId+"_"+userId;
		PMPJSON jobJson = new PMPJSON();
		jobJson.put("passwordId", passwordId);
		jobJson.put("USER_ID", userId);
		jobJson.put("KEY", key);
		
		
		PMPRunnable passwordVoid = new VoidPasswordRequest(jobJson);
		// The job runs at voidPasswordAt and is registered under the key so that it can be
		// cancelled later.
		PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(passwordVoid, voidPasswordAt, key);
	}
	
	public static void deletePasswordVoidTask(Long passwdId,Long userId)
	{
		String key = "passwordVoid_"+passwdId+"_"+userId;
		PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
	}
}
