/*
 * Emergency notification asking for two-factor authentication to be enabled. The constructor sets
 * the emergency category, default action, TwoFactor feature role and icon, and getDescription
 * returns the localized message.
 */
package com.adventnet.passtrix.notification.types.emergency;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractEmergencyNotification;

public class TwoFactorAuthDisabled extends AbstractEmergencyNotification {

    public TwoFactorAuthDisabled(String type) {
        super(type, PushNotificationCategory.EMERGENCY_MESSAGES, NotificationActionType.DEFAULT, new String[]{"TwoFactor"}, "themes\\passtrix\\images\\svg\\emergency-icon-twofactor.svg");
    }

    @Override
    public String getDescription() throws Exception {
        return I18NUserUtil.getMsg("jsp.index.enable_TFA");
    }
}
