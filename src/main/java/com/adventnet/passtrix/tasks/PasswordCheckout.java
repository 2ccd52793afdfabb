/*
 * Checks a password back in automatically when its checkout time is up, as a one-shot job run at a
 * strict time. addPasswordCheckoutTask first cancels any earlier job for the same password and
 * user. It then posts a PasswordCheckout carrying passwordId, USER_ID and KEY under the key
 * "passwordCheckout_<password>_<user>". When the job fires, run() reads those properties, performs
 * the admin check-in and audit inside the password's organization, and cancels the job by its key.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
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

public class PasswordCheckout extends DefaultPMPRunnable {
	
	private static Logger logger= Logger.getLogger(PasswordCheckout.class.getName());
	
	/**
	 * Filled from the job properties in run(), not in the constructor.
	 */
	Long passwdId;
	Long userId;
	String key;
	
	public PasswordCheckout(PMPJSON obj) {
		super(obj);
	}

	@Override
	public void run() {
		passwdId=getProperties().optLong("passwordId");
		userId=getProperties().optLong("USER_ID");
		key= getProperties().optString("KEY", null);
		// optLong gives 0 for a missing property, so a job without both ids skips the check-in and
		// only cancels itself.
		if(passwdId != 0 && userId != 0) {
			Long orgId= MSPUtil.getOrgIdForGivenId(passwdId);
			try {
				OrganizationUtil.doThisForGivenOrg((args) -> {
					checkinPasswordCheckin();
					return null;
				}, orgId);
			}catch(Exception exception) {
				logger.log(Level.SEVERE, exception.getMessage(), exception);
			}
		}
		// Runs whether or not the check-in succeeded, so the strict-time job entry is always
		// removed.
		PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
	}

	private void checkinPasswordCheckin() {
		String accountName = ResourceUtils.getAccountName(passwdId);
		String resourceName = ResourceUtils.getResourceName(passwdId);
		// If either name cannot be resolved, nothing is checked in and nothing is audited.
		if(accountName == null || resourceName == null) {
			return;
		}
		try {
			AccessControlUtils.adminPasswordCheckin(passwdId, userId, false,null);
			// The audit entry records "System" acting from "localhost", with a localized "checked
			// in by PMP" message.
			PersistenceHandler.resourceAudit(resourceName, accountName, "System", "localhost", AuditConstants.passwordCheckedIn, I18NUtil.getMsg("java.CheckoutTimeout.Password_checked_in_by_PMP"));
		}catch(Exception exception) {
			logger.log(Level.SEVERE, exception.getMessage(),exception);
		}
	}
	
	public static void addPasswordCheckoutTask(Long passwordId,Long userId,Date checkInTime) {
		//get key to delete if any old checkout task exists 
		deletePassCheckoutTask(passwordId, userId);
		// The key depends only on the password and user, so a new checkout replaces the earlier
		// timer. For example, password 10 and user 3 give "passwordCheckout_10_3".
		String key= "passwordCheckout_"+passwordId+"_"+userId;
		PMPJSON jobJson = new PMPJSON();
		jobJson.put("passwordId", passwordId);
		jobJson.put("USER_ID", userId);
		jobJson.put("KEY", key);
		PMPRunnable passwordVoid = new PasswordCheckout(jobJson);
		PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(passwordVoid, checkInTime, key);
	}
	
	public static void deletePassCheckoutTask(Long passwdId,Long userId) {
		String key= "passwordCheckout_"+passwdId+"_"+userId;
		PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
	}
	
}
