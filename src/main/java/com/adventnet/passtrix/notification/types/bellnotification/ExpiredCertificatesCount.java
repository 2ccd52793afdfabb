/*
 * Counts certificate accounts whose EXPIRYSTATUS equals the localized "Expired" text. The shared
 * compliance base does the counting and incremental updates, and this class adds only its setup
 * and the message.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;

public class ExpiredCertificatesCount extends GenericPasswordComplianceCount {
    public ExpiredCertificatesCount(String notificationName){
        // Passing true limits both the full count and the per-row changes to accounts whose
        // resource is a certificate type. Index 11 is read as the expiry status.
        super("EXPIRYSTATUS", notificationName, 11, "java.ReportUtil.Expired", "PasswordExpiryReport", "icon-expired-certificates", true, new String[]{"Report_Utils", "Report_PasswordExpiryReport"});
        this.levelClass="notification-level-red";
    }
    @Override
    public String getDescription(long count)throws Exception {
        // Counts above 1 use the plural text, and 0 or 1 the singular.
        return I18NUserUtil.getMsg(count > 1 ?  ".index.notification.certificates_have_expired" : ".index.notification.certificate_has_expired", new Object[]{count});
    }
}
