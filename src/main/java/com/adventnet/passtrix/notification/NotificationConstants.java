package com.adventnet.passtrix.notification;

public class NotificationConstants
{

    private NotificationConstants()
    {
        throw new IllegalStateException("Utility class");
    }

    // Property Map, Constants
    public static final String RESOURCE_NAME = "Resource Name";
    public static final String USER_ACCOUNT = "User Account";
    public static final String OPERATED_BY = "Operated By";
    public static final String IP_ADDRESS = "IP Address";
    public static final String TIME_STAMP = "Time Stamp";
    public static final String OPERATION_TYPE = "Operation Type";
    public static final String USERNAME = "Username";
    public static final String REASON = "Reason";
    public static final String USER_CLIENT = "User Client";
    public static final String TICKET_ID = "Ticket ID";
    public static final String STATUS = "Status";
    public static final String SERVER_NAME = "Server Name";
    public static final String AUDIT_TYPE = "Audit Type";
    public static final String ORG_NAME = "Organization Name";

    // Object Type Constants
    public static final String RESOURCE_AUDIT = "ResourceAudit";
    public static final String USER_AUDIT = "UserAudit";

    public static final String IS_PLAY_SOUND = "isPlaySound";

    public class Endpoint
    {
        public static final String NOTIFICATION_CHANNEL = "NotificationChannel";
        public static final String CONNECTION_SOCKET = "ConnectionSocket";
        public static final String PUSH_NOTIFICATION_CHANNEL = "PushNotificationChannel";
    }

}
