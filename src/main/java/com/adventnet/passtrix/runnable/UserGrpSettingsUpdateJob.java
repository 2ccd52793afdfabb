/*
 * Passes the USER_GROUP_HASH_MAP parameter map from the job properties straight to
 * MSPUtil.updateUserGroupSettings, with false as the second argument. Any exception is logged with
 * its stack trace.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGrpSettingsUpdateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(UserGrpSettingsUpdateJob.class.getName());
	
	public UserGrpSettingsUpdateJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		try {
			// The map's keys and values are not checked here, and a missing entry is passed on as
			// whatever getHashMap returns.
			HashMap<String, String> ugParameters = properties.getHashMap("USER_GROUP_HASH_MAP");		// No I18N
			MSPUtil.updateUserGroupSettings(ugParameters, false);
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}
}
