/*
 * Both forms may throw, so callers must handle a failure as well as a false answer.
 */
package com.adventnet.passtrix.notification.interfaces;

/**
 * Whether a user may see the notification (the signed-in user, or the given one).
 */
public interface INotificationAccess {

	boolean userHasAccessForNotification() throws Exception;

	boolean userHasAccessForNotification(long userId) throws Exception;
}
