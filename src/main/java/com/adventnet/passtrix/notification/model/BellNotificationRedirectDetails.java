/*
 * Every field, the redirect parameters included, is computed once in the constructor from the
 * type's implementation, the user and the count. Lombok generates only getters, so the object
 * never changes afterwards.
 */
package com.adventnet.passtrix.notification.model;

import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.interfaces.INotificationActionable;
import com.adventnet.passtrix.notification.types.core.AbstractBellNotification;

import java.util.Collections;
import java.util.Map;

import lombok.Getter;

/**
 * One entry of a user's bell list: the notification, its count, its text and the page it leads to.
 */
@Getter
public class BellNotificationRedirectDetails {

	private final String type;
	private final long typeId;
	private final long count;
	private final String description;
	private final String iconClass;
	private final Map<String, String> redirectParams;

	public BellNotificationRedirectDetails(PushNotificationType notificationType, long userId, long count) throws Exception {
		// Throws ClassCastException when the type's implementation is not an
		// AbstractBellNotification, so only bell types may be passed.
		AbstractBellNotification bell = (AbstractBellNotification) notificationType.getImplClass();
		this.type = notificationType.toString();
		this.typeId = notificationType.getTypeId();
		this.count = count;
		this.description = bell.getDescription(count);
		this.iconClass = bell.getIconClass();
		// A type that cannot be acted on gets an empty map rather than null.
		this.redirectParams = bell instanceof INotificationActionable ? ((INotificationActionable) bell).getRedirectParams(userId, count) : Collections.<String, String>emptyMap();
	}
}
