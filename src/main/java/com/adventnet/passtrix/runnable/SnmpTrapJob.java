/*
 * Sends one SNMP trap for each name in AUDIT_USER_NAME_LIST. Every trap carries the same operation
 * details, read once from the job properties. Absent string properties are passed as null.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.EventLoggingUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SnmpTrapJob extends DefaultPMPRunnable {
    private static final Logger LOGGER = Logger.getLogger(SnmpTrapJob.class.getName());

    public SnmpTrapJob(PMPJSON properties) {
        super(properties);
    }

    public void run() {
        LOGGER.log(Level.INFO, "Going to send Snmp Trap alerts....");
        try {
            String operationType = properties.optString("OPERATION_TYPE", null);
            String operatedUser = properties.optString("OPERATED_USER", null);
            String operatedTime = properties.optString("OPERATED_TIME", null);
            String operatedIp = properties.optString("IPADDRESS", null);
            String resourceName = properties.optString("RESOURCE_NAME", null);
            String accName = properties.optString("ACCOUNT_NAME", null);
            String reason = properties.optString("REASON", null);
            String auditType = properties.optString("AUDIT_TYPE", null);
            // An empty list sends no traps. An exception thrown for one name ends the forEach, so
            // the remaining names get no trap, and it is logged below.
            ArrayList<String> auditUserNameList = properties.getArrayList("AUDIT_USER_NAME_LIST", String.class);
            auditUserNameList.stream()
                    .forEach(auditUserName -> EventLoggingUtils.sendSnmpTrap(operationType, operatedUser, operatedTime, operatedIp, resourceName, accName, reason, auditUserName, auditType));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

}
