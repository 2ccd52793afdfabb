/*
 * Supplies a fixed text; unlike bell descriptions, it takes no count.
 */
package com.adventnet.passtrix.notification.interfaces;

/**
 * A notification with a text of its own.
 */
public interface INotificationDescribable {

	String getDescription() throws Exception;
}
