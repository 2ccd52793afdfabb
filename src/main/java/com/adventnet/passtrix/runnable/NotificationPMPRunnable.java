/*
 * Base class for notification jobs: it fixes the scheduling priority at NOTIFICATION and leaves
 * run to each subclass.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;

public abstract class NotificationPMPRunnable extends DefaultPMPRunnable {

	protected NotificationPMPRunnable(PMPJSON properties) {
		super(properties);
	}

	@Override
	public PMPRunnablePriority getPriority() {
		return PMPRunnablePriority.NOTIFICATION;
	}
}
