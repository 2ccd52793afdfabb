/*
 * Built like the bell entry but without a count: the description and icon come from the emergency
 * implementation, and the action type is kept as text. All fields are final and computed in the
 * constructor.
 */
package com.adventnet.passtrix.notification.model;

import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.interfaces.INotificationActionable;
import com.adventnet.passtrix.notification.types.core.AbstractEmergencyNotification;

import java.util.Collections;
import java.util.Map;

import lombok.Getter;

/**
 * One emergency message shown to a user: the notification, its text and, when it can be acted
 * on, the page it leads to.
 */
@Getter
public class EmergencyNotificationDetails {

	private final String type;
	private final long typeId;
	private final String description;
	private final String iconClass;
	private final String actionType;
	private final Map<String, String> redirectParams;

	public EmergencyNotificationDetails(PushNotificationType notificationType, long userId) throws Exception {
		// A type whose implementation is not an AbstractEmergencyNotification fails here with
		// ClassCastException.
		AbstractEmergencyNotification emergency = (AbstractEmergencyNotification) notificationType.getImplClass();
		this.type = notificationType.toString();
		this.typeId = notificationType.getTypeId();
		this.description = emergency.getDescription();
		this.iconClass = emergency.getIconClass();
		// Null when the notification declares no action type; otherwise its toString form.
		this.actionType = emergency.getNotificationActionType() != null ? emergency.getNotificationActionType().toString() : null;
		// Redirect parameters are requested with count 1, since an emergency message carries no
		// count. Types that cannot be acted on get an empty map.
		this.redirectParams = emergency instanceof INotificationActionable ? ((INotificationActionable) emergency).getRedirectParams(userId, 1) : Collections.<String, String>emptyMap();
	}
}
