/*
 * Counts certificate accounts whose COMPLIANTSTATUS equals the localized "NonCompliant" text and
 * shows them as a red bell alert. The shared compliance base does the querying and the per-row
 * changes, and this class supplies only its parameters and the message.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;

/**
 * Child class of GenericPasswordComplianceCount class
 */
public class NonCompliantCertificatesCount extends GenericPasswordComplianceCount {
    public NonCompliantCertificatesCount(String notificationName){
        // Index 8 is read as the compliance status. true limits the count to certificate
        // resources, and the redirect opens the PasswordComplianceReport view.
        super("COMPLIANTSTATUS", notificationName, 8, "java.PersistenceHandler.NonCompliant", "PasswordComplianceReport", "icon-non-compliant-certificates", true, new String[]{"Report_Utils", "Report_PasswordComplianceReport"});
        this.levelClass="notification-level-red";
    }
    @Override
    public String getDescription(long count)throws Exception {
        // Plural message for counts above 1, and singular otherwise.
        return I18NUserUtil.getMsg(count > 1 ?  ".index.notification.certificates_in_violation" : ".index.notification.certificate_in_violation", new Object[]{count});
    }
}
