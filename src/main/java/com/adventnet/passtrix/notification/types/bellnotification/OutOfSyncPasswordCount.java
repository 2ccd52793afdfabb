/*
 * Configures a compliance-count bell notification with fixed arguments for the PASSWRDSYNCSTATUS
 * column and the PasswordIntegrityReport, with a red style and a singular or plural message. The
 * total comes from a separate recount.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;

public class OutOfSyncPasswordCount extends GenericPasswordComplianceCount {

    public OutOfSyncPasswordCount(String notificationType) {
        super("PASSWRDSYNCSTATUS", notificationType, 12, "java.ReportUtil.Invalid", "PasswordIntegrityReport", "icon-out-of-sync-password", false, new String[]{"Report_Utils", "Report_PasswordIntegrityReport"});
        levelClass = "notification-level-red";
    }

    @Override
    public String getDescription(long count) throws Exception {
        // Counts above 1 use the plural key, and any other count uses the singular one.
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.passwords_not_in_sync" : ".index.notification.password_not_in_sync", count);
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        // The userId is not passed on; the total comes from a no-argument utility call.
        return PMPNotificationUtils.getOutOfsyncPass();
    }
}
