/*
 * Recalculates password expiry for the policy in POLICY_ID, tagged with the POLICYUPDATE reason,
 * and then recalculates compliance for the same policy.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordPolicyUpdateJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(PasswordPolicyUpdateJob.class.getName());

	public PasswordPolicyUpdateJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		LOGGER.log(Level.INFO, "Going to call expiry update process....");
		try {
			Long policyId = properties.optLongObject("POLICY_ID",null); 		 
			PMPNotificationUtils.passExpiryUpdate(policyId, "POLICYUPDATE");
			// Runs only if the expiry update returned normally; an exception there skips the
			// compliance update and is logged with its stack trace.
			ResourceUtils.passComplianceUpdate(policyId);
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(),ex);
		}
	}

}
