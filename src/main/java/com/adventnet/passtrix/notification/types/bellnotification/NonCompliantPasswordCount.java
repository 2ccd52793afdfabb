/*
 * Configures a compliance-count bell notification with fixed arguments tied to the COMPLIANTSTATUS
 * column and the PasswordComplianceReport, and adds a red level style and a singular or plural
 * message.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;

public class NonCompliantPasswordCount extends GenericPasswordComplianceCount {

    public NonCompliantPasswordCount(String notificationType) {
        super("COMPLIANTSTATUS", notificationType, 8, "java.PersistenceHandler.NonCompliant", "PasswordComplianceReport", "icon-non-compliant-password", false, new String[]{"Report_Utils", "Report_PasswordComplianceReport"});
        levelClass = "notification-level-red";
    }

    @Override
    public String getDescription(long count) throws Exception {
        // A count of 1 or less picks the singular key, and 2 or more picks the plural one; the
        // count is passed as the message argument either way.
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.passwords_in_violation" : ".index.notification.password_in_violation",count);
    }
}
