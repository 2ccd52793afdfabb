/*
 * Contract for handlers that opt in to receive queued notification messages.
 */
package com.adventnet.passtrix.mq;

public interface NotificationSubscriber {
    boolean isSubscriber();
    void onMessageReceived(NotificationMessage notificationMessage);
}
