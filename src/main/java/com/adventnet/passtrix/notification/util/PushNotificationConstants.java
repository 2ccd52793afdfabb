/*
 * Shared string constants for push notification code; each value is the same text as its
 * constant's name.
 */
package com.adventnet.passtrix.notification.util;

/**
 * Holds push notification constants
 */
public class PushNotificationConstants {
    
    public static final String VERIFY_PASSWORD = "VERIFYPASSWORD";
    public static final String CHANGE_PASSWORD = "CHANGEPASSWORD";
    
    public static final String PENDING_DBRESOURCETYPE_CONF_COUNT = "PENDING_DBRESOURCETYPE_CONF_COUNT";
    
}
