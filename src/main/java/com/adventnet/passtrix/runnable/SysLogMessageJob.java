/*
 * Sends one syslog message per audit user name, with the same operation details read once from the
 * job properties. It also pairs each name with the audit ID at the same position in AUDIT_ID_LIST,
 * when there is one.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.EventLoggingUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SysLogMessageJob extends DefaultPMPRunnable {
    private static final Logger LOGGER = Logger.getLogger(SysLogMessageJob.class.getName());

    public SysLogMessageJob(PMPJSON properties) {
        super(properties);
    }

    public void run() {
        LOGGER.log(Level.INFO, "Going to send syslog alerts....");
        try {
            String operationType = properties.optString("OPERATION_TYPE", null);
            String operatedUser = properties.optString("OPERATED_USER", null);
            String operatedTime = properties.optString("OPERATED_TIME", null);
            String operatedIp = properties.optString("IPADDRESS", null);
            String resourceName = properties.optString("RESOURCE_NAME", null);
            String accName = properties.optString("ACCOUNT_NAME", null);
            String reason = properties.optString("REASON", null);
            String auditType = properties.optString("AUDIT_TYPE", null);
            ArrayList<String> auditUserNameList = properties.getArrayList("AUDIT_USER_NAME_LIST", String.class);
            String sharedUserName = properties.optString("SHARED_USER_NAME", null);
            String autoLogonSessionId = properties.optString("AUTO_LOGON_SESSION_ID", null);
            ArrayList<Long> auditIdList = properties.getArrayList("AUDIT_ID_LIST", Long.class);
            // The user name list alone sets the number of messages; a failure on one name skips
            // the names after it.
            for (int i = 0; i < auditUserNameList.size(); i++) {
                String auditUserName = auditUserNameList.get(i);
                // IDs are matched to names by index. With names a, b, c and IDs 10, 11, c gets a
                // null ID, and every name does when the ID list is null.
                Long auditId = ((auditIdList == null) || (auditIdList.size() <= i)) ? null : auditIdList.get(i);
                EventLoggingUtils.sendSyslogMessage(operationType, operatedUser, operatedTime, operatedIp, resourceName, accName, reason, auditUserName, auditType, sharedUserName, auditId, autoLogonSessionId);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
