/*
 * String keys shared by client-facing code for response fields (success, message, status,
 * statusCode), template and layout names, the pmpcp cookie, and login details such as user name,
 * user ID, IP address and URL.
 */
package com.adventnet.passtrix;

public class PMPClientConstants {
        
    public static final String RESPONSE_SUCCESS = "success";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_STATUS = "status";
    public static final String CLIENT_TEMPLATE_NAME = "templateName";
    public static final String CLIENT_LAYOUT_NAME = "layoutName";
    public static final String CLIENT_PMPCP_COOKIE = "pmpcp";
    public static final String IP_ADDRESS = "ipAddress";
    public static final String LOGIN_USERNAME = "userName";
    public static final String LOGIN_USERID = "userId";
    public static final String URL = "url";
    public static final String STATUS_CODE = "statusCode";
}
