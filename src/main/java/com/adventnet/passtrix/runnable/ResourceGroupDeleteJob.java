/*
 * Deletes resource groups by name in the background. The names in RESOURCE_GROUP_LIST are mapped
 * to ids with MSPUtil.getResGroupIds for USER_ID, and those ids go to
 * PersistenceHandler.deleteGroup along with the operator's IP and user name. Exceptions are logged
 * by message.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupDeleteJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(ResourceGroupDeleteJob.class.getName());

	public ResourceGroupDeleteJob(PMPJSON properties) {
		super(properties);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		try {
			Long userId = properties.optLongObject("USER_ID", null);
			String loginUserName = properties.optString("USER_NAME");
			String ipAddr = properties.optString("IPADDRESS");
			ArrayList<String> resGrpNameList = properties.getArrayList("RESOURCE_GROUP_LIST", String.class);
			// The names are resolved to ids in the context of USER_ID before deletion.
			ArrayList<String> resGrpIdList = MSPUtil.getResGroupIds(resGrpNameList, userId);

			PersistenceHandler.deleteGroup(resGrpIdList, ipAddr, loginUserName);
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
