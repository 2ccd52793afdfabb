/*
 * Reads a resource ID, account ID and client type from the job properties and passes them to the
 * PAM access layer to remove local group actions, logging any failure.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.pam.PAMConnector;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalGrpRemoveJob extends DefaultPMPRunnable {

    private static final Logger LOGGER = Logger.getLogger(LocalGrpRemoveJob.class.getName());

    public LocalGrpRemoveJob(final PMPJSON properties) {
        super(properties);
    }

    @Override
    public void run() {
        try {
            // A missing ID arrives as null and is passed on unchanged.
            final Long resourceId = properties.optLongObject("RESOURCE_ID", null);
            final Long accountId = properties.optLongObject("ACCOUNT_ID", null);
            final int clientType = properties.optInt("CLIENT_TYPE");
            PAMConnector.pamAccess.removeLocalGroupActions(resourceId, accountId, clientType);
        } catch (Exception exception) {
            // Only the exception message is logged here, not the stack trace.
            LOGGER.log(Level.SEVERE, exception.getMessage());
        }
    }

}
