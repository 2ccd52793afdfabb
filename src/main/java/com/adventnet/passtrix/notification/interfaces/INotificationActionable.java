/*
 * The parameters may depend on both the user and the count; EmergencyNotificationDetails always
 * passes a count of 1.
 */
package com.adventnet.passtrix.notification.interfaces;

import java.util.Map;

/**
 * A notification the user can act on: the parameters of the page it leads to.
 */
public interface INotificationActionable {

	Map<String, String> getRedirectParams(Long userId, long count) throws Exception;
}
