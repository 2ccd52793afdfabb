/*
 * Scheduled job with no inputs: it runs with empty properties, logs its start time in epoch
 * milliseconds, and triggers PasswordActionNotify.invokePasswordAction once, logging only the
 * message of any exception.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.tasks.PasswordActionNotify;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordActionNotificationJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(PasswordActionNotificationJob.class.getName());

	public PasswordActionNotificationJob() {
		super(new PMPJSON());
	}

	@Override
	public void run() {
		LOGGER.log(Level.FINE, "[NotificationExecutor]|[run] : Started on {0}", System.currentTimeMillis());

		try{
			PasswordActionNotify.invokePasswordAction();
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
