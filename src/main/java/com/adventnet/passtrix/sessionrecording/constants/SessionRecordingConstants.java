/*
 * Holds the shared string keys and type codes for session recording. They include folder names for
 * temporary recording files and request and JSON keys. They also include remote-connect type
 * codes, the protocol and client names that map to numeric auto-logon types, and lists that sort
 * session types into managed and unmanaged. The values are used in file paths and compared with
 * equals, so changing one moves files or changes which requests match.
 */
package com.adventnet.passtrix.sessionrecording.constants;

import java.util.Arrays;
import java.util.List;

public class SessionRecordingConstants {

    //File Generation Related 
    public static final String TEMP_RECORDING_FOLDER = "rec";
    /**
     * Joined after TEMP_RECORDING_FOLDER under server.dir to form the folder for temporary
     * recording files.
     */
    public static final String REMOTE_CONNECT = "REMOTE_CONNECT";
    public static final String IS_RECORDING_FINISHED = "isRecordingFinished";
    public static final String TYPE = "type";
    /**
     * Used as the extension of the temporary recording file name.
     */
    public static final String MP4 = "mp4";
    //Session Types
    public static final String REMOTE_CONNECT_SSH = "RC_SSH";
    /**
     * Also the recording type the streaming servlet falls back to when an audit id has no
     * recording row.
     */
    public static final String REMOTE_CONNECT_RDP = "RC_RDP";
    public static final String REMOTE_CONNECT_APP = "RC_APP";
    public static final String SESSION_RECORDING = "SESSION_RECORDING";
    //String Identifier 
    public static final String AUDIT_ID = "auditId";
    public static final String SESSION_ID = "sessionRecordingId";
    //Input-Output Related Constants
    public static final String FPS = "fps";
    public static final String BIT_RATE = "bitRate";
    //JSON Object keys
    public static final String CONNECTION_ID = "CONNECTION_ID";
    public static final String APPLICATION_NAME = "applicationName";
    
    //Supported Protocol
    public static final String SSH = "ssh";
    /**
     * RDP, SSH, DBEAVER and MYSQL_WORKBENCH are matched exactly, case included, when converting to
     * auto-logon codes 0 to 3.
     */
    public static final String RDP = "rdp";

    //Supported Clients
    public static final String DBEAVER = "DBeaver";
    public static final String MYSQL_WORKBENCH = "MySQL Workbench";

    //Session List
    public static final List<String> MANAGED_SESSION_TYPES = Arrays.asList("RDP", "SSH", "Telnet", "SQL", "VNC", "Website Session", "HTTPS Gateway Session", 
            REMOTE_CONNECT_RDP, REMOTE_CONNECT_SSH, REMOTE_CONNECT_APP);
    /**
     * Separate from the managed list above, which mixes display names such as "Website Session"
     * with the RC_ codes.
     */
    public static final List<String> UNMANAGED_SESSION_TYPES = Arrays.asList("WIN", "LINUX");
}
