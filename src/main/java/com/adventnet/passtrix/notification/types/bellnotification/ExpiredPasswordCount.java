/*
 * Counts non-certificate accounts whose EXPIRYSTATUS equals the localized "Expired" text. The
 * shared compliance base does the counting and incremental updates, and this class adds only its
 * setup and the singular or plural message.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;

/**
 * Child class of GenericPasswordComplianceCount class
 */
public class ExpiredPasswordCount extends GenericPasswordComplianceCount {
    public ExpiredPasswordCount(String notificationName){
        // Passing false excludes certificate resources, so expired certificates are left to
        // ExpiredCertificatesCount, which passes true.
        super("EXPIRYSTATUS", notificationName, 11, "java.ReportUtil.Expired", "PasswordExpiryReport", "icon-expired-passwords", false, new String[]{"Report_Utils", "Report_PasswordExpiryReport"});
        this.levelClass="notification-level-red";
    }
    @Override
    public String getDescription(long count) throws Exception {
        return I18NUserUtil.getMsg(count > 1 ?  ".index.notification.passwords_have_expired" : ".index.notification.password_has_expired", new Object[]{count});
    }
}
