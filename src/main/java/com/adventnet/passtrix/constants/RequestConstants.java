/*
 * Names the request keys for request type, logged-in user name, user id and IP address, plus ICON
 * and VALUE.
 */
package com.adventnet.passtrix.constants;

public class RequestConstants {
    public static final String REQUEST_TYPE = "requestType";
    public static final String LOGGEDIN_USER_NAME = "userName";
    public static final String LOGGEDIN_USER_ID = "userId";
    public static final String LOGGEDIN_IP_ADDRESS = "ipAddress";
    public static final String ICON = "ICON";
    public static final String VALUE = "VALUE";
    
    /**
     * Throws, so the class cannot be instantiated.
     */
    private RequestConstants() {
        throw new IllegalStateException("Utility Class");
    }
}
