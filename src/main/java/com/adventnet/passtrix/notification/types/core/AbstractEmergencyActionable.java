/*
 * Turns a single feature role name into the one-element array that AbstractEmergencyNotification
 * expects, and adds the INotificationActionable interface.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.INotificationActionable;

public abstract class AbstractEmergencyActionable extends AbstractEmergencyNotification implements INotificationActionable {

    protected AbstractEmergencyActionable(String pushNotificationType, PushNotificationCategory pushNotificationCategory, NotificationActionType notificationActionType, String featureRoleName,String iconClass) {
        super(pushNotificationType, pushNotificationCategory, notificationActionType, new String[]{featureRoleName},iconClass);
    }

}
