/*
 * Emergency notification for a failed database backup, with no listener logic. The constructor
 * fixes the emergency category, default action, DBBackUp feature role and icon, and getDescription
 * returns the localized failure message.
 */
package com.adventnet.passtrix.notification.types.emergency;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractEmergencyNotification;

public class DbBackUpFailed extends AbstractEmergencyNotification {

    public DbBackUpFailed(String type) {
        super(type, PushNotificationCategory.EMERGENCY_MESSAGES, NotificationActionType.DEFAULT, new String[]{"DBBackUp"}, "themes\\passtrix\\images\\svg\\emergency-icon-dbback-failed.svg");
    }

    @Override
    public String getDescription() throws Exception {
        return I18NUserUtil.getMsg("java.notification.DBBackupFailed");
    }
}
