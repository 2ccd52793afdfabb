// Stand-in for an SSH server library: session channels and the connection registry the program's command channel uses; no SSH server listens here.
package com.maverick.sshd.events;

/**
 * Event codes of the SSH server; codes whose top byte is 0xFF are errors.
 */
public class SSHDEventCodes {
    public static final int EVENT_CONNECTED = 0x00000001;
    public static final int EVENT_AUTHENTICATION_COMPLETE = 0x00000002;
    public static final int EVENT_DISCONNECTED = 0x00000003;
    public static final int EVENT_AUTHENTICATION_FAILED = 0xFF000001;
    public static final int EVENT_CONNECTION_FAILED = 0xFF000002;
}
