/*
 * Only getEndPoint has a default, which sends to YaliPushNotifier.NOTIFICATION_END_POINT; a type
 * that needs another channel overrides it. Recipients come from getUserToNotify, which takes no
 * arguments.
 */
package com.adventnet.passtrix.notification.interfaces;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.pmpnotifier.YaliPushNotifier;

import java.util.Set;

/**
 * A kind of push notification: its id in Ptrx_PushNotificationTypes, its category, the push
 * endpoint its sessions listen on and the users it goes to.
 */
public interface IPushNotificationType {

	long getTypeId();

	PushNotificationCategory getCategory();

	default String getEndPoint() {
		return YaliPushNotifier.NOTIFICATION_END_POINT;
	}

	Set<Long> getUserToNotify();
}
