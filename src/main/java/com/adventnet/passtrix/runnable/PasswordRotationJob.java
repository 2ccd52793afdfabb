/*
 * Resets every shared password owned by one user and then mails the outcome to the addresses in
 * EMAIL_ID_LIST.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordRotationJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(PasswordRotationJob.class.getName());

	public PasswordRotationJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		PasswordRotationDetails pwdDetails = null;
		try {
			Long userId = properties.optLongObject("USER_ID", null);
			Long loggedInUserId = properties.optLongObject("LOGIN_USER_ID", null);
			String ownerName = properties.optString("OWNER_NAME", null);
			String[] notifyEMailIds = properties.getStringArray("EMAIL_ID_LIST");
			// Marks this thread as running a user shared-password reset before the reset starts,
			// so any code that reads the flag during resetAllOwnedSharedPasswords sees TRUE.
			PasswordRotationUtil.userSharedPassReset.set("TRUE");
			pwdDetails =  PasswordRotationUtil.resetAllOwnedSharedPasswords(userId, loggedInUserId, notifyEMailIds, ownerName);
			// Skipped when the reset throws, so no mail goes out for a failed run.
			PasswordRotationUtil.sendMailNotification(pwdDetails, null, true);
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
		finally{
			// Cleared in finally whether or not the reset failed, so later work on this thread
			// never inherits the flag.
			PasswordRotationUtil.userSharedPassReset.remove();
		}
	}

}
