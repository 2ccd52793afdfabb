/*
 * Sends the mail prepared by SendMailJob only when the EMAILNOTIFICATION setting is enabled;
 * otherwise run returns without sending. Any exception, including one from the setting lookup, is
 * logged with its stack trace.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.PMPUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MailNotificationForChangeRoleJob extends SendMailJob {

	private static final Logger LOGGER = java.util.logging.Logger.getLogger(MailNotificationForChangeRoleJob.class.getName());

	public MailNotificationForChangeRoleJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			boolean isEmailNotification = false;
			isEmailNotification = PMPUtils.isSettingEnabled("EMAILNOTIFICATION");
			if (isEmailNotification) {
				super.run();
			}

		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}

}
