/*
 * Passes RESOURCE_ID to PMPReportUtils.updateUserAuditResourceId and logs any failure together
 * with the ID used.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAuditResourceIdUpdateJob extends DefaultPMPRunnable {
    private static final Logger LOGGER = Logger.getLogger(UserAuditResourceIdUpdateJob.class.getName());
 

    public UserAuditResourceIdUpdateJob(PMPJSON properties) {
        super(properties);
    }

    public void run() {
        // Read outside the try so the error message can include it; it stays null when the
        // property is absent.
        Long resourceId = properties.optLongObject("RESOURCE_ID", null);
        try {
            PMPReportUtils.updateUserAuditResourceId(resourceId);
        } catch (Exception exception) {
            String logPrint = "Debug Print : Issue in Persistence Handler while executing - PMPReportUtils.updateUserAuditResourceId(" + resourceId + ");" + exception.getMessage();
            LOGGER.log(Level.SEVERE, logPrint , exception);
        }
    }
}
