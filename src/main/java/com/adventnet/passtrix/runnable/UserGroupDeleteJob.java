/*
 * Turns the group names in USER_GROUP_NAME_LIST into IDs through MSPUtil, then deletes those
 * groups through PersistenceHandler, passing the requesting user name and IP address along.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGroupDeleteJob extends DefaultPMPRunnable {
    private static final Logger LOGGER = Logger.getLogger(UserGroupDeleteJob.class.getName());
    
    public UserGroupDeleteJob(PMPJSON properties) {
        super(properties);
    }

    public void run() {
        try {
            String loginUserName = properties.optString("USER_NAME");
            String ipAddress = properties.optString("IPADDRESS");
            ArrayList<String> userGroupNames = properties.getArrayList("USER_GROUP_NAME_LIST", String.class);
            // The IDs come back as strings, which is the form deleteUserGroup takes.
            String[] userGrpIds = MSPUtil.getUserGroupIds(userGroupNames);
            PersistenceHandler.deleteUserGroup(userGrpIds, loginUserName, ipAddress);
        } catch (Exception exception) {
            // Only the exception message is logged, with no stack trace.
            LOGGER.log(Level.SEVERE, exception.getMessage());
        }
        
    }

}
