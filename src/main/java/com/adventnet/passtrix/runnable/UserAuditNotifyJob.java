/*
 * Sends a user audit notification through AuditUtils for each name in USER_NAME_LIST, with the
 * same operator, time, IP, operation type and reason.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAuditNotifyJob extends NotificationPMPRunnable {
    private static final Logger LOGGER = Logger.getLogger(UserAuditNotifyJob.class.getName());


    public UserAuditNotifyJob(PMPJSON properties) {
        super(properties);
    }

    public void run() {
        try {
            String operatedName = properties.optString("OPERATED_USER", null);
            String operatedTime = properties.optString("OPERATED_TIME", null);
            String operatedIp = properties.optString("IPADDRESS", null);
            String operationType = properties.optString("OPERATION_TYPE", null);
            String reason = properties.optString("REASON", null);
            ArrayList<String> userNameList = properties.getArrayList("USER_NAME_LIST", String.class);
            // One call per name; an exception for one name stops the loop, so the later names are
            // not notified.
            for (String userName : userNameList) {
                AuditUtils.userAuditNotify(userName, operatedName, operatedTime, operatedIp, operationType, reason);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
        
    }

}
