/*
 * Runs the JIT cleanup for one account on one resource, then always attempts the local-group
 * removal from LocalGrpRemoveJob. The cleanup is done only while the system property
 * ADMP.elevate.groups.in.connection is false, which is its default. In that case the access
 * control's JIT configuration type picks the action: PAM with domain JIT configured calls
 * delegateAccount, and ADMP calls removeADMPActions. An exception anywhere, including in the
 * parent's run, is logged at SEVERE and ends the job.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.pam.PAMConnector;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ADMPActionRemoveJob extends LocalGrpRemoveJob
{
    private static final Logger LOGGER = Logger.getLogger(ADMPActionRemoveJob.class.getName());

    public ADMPActionRemoveJob(PMPJSON properties)
    {
        super(properties);
    }

    public void run()
    {
        try
        {
            long resourceId = properties.optLong("RESOURCE_ID");
            long accountId  = properties.optLong("ACCOUNT_ID");
            Long accessControlId = properties.optLong("ACCESS_CONTROL_ID");

            // The property is compared ignoring case. Any value other than false skips the JIT
            // actions and goes straight to the parent removal.
            if ("false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("ADMP.elevate.groups.in.connection", "false")))
            {
                // The configuration type is fetched up to twice for the same id. A type that is
                // neither PAM nor ADMP, or PAM without domain JIT, does nothing here.
                if ("PAM".equalsIgnoreCase(PAMConnector.pamAccess.getJITConfigurationType(accessControlId))
                        && PAMConnector.pamAccess.isDomainJITConfigured(accessControlId))
                {
                    PAMConnector.pamAccess.delegateAccount(resourceId, accountId);
                }
                else if ("ADMP".equalsIgnoreCase(PAMConnector.pamAccess.getJITConfigurationType(accessControlId)))
                {
                    PAMConnector.pamAccess.removeADMPActions(resourceId, accountId, accessControlId);
                }
            }
            // The parent's removal runs after the JIT step, whichever branch was taken. An
            // exception thrown above skips it.
            super.run();
        }
        catch (Exception exception)
        {
            LOGGER.log(Level.SEVERE, exception.getMessage());
        }
    }
}
