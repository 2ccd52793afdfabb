/*
 * Re-declares getTypeId and getUserToNotify as abstract and supplies only the category default, so
 * implementers still choose the id and the recipients.
 */
package com.adventnet.passtrix.notification.interfaces;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;

import java.util.Set;

/**
 * A notification raised by the server itself (not by a table change); it belongs to the
 * SERVER_EVENTS category.
 */
public interface IServerEvent extends IPushNotificationType {

	long getTypeId();

	default PushNotificationCategory getCategory() {
		return PushNotificationCategory.SERVER_EVENTS;
	}

	Set<Long> getUserToNotify();
}
