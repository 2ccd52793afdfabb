/*
 * Maps a numeric failure code to a localized message. getExceptionString builds a resource key
 * from the shared prefix and the case's suffix, then looks it up through I18NUtil.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.utils.I18NUtil;

/**
 * The messages shown when talking to a ticketing system fails, by the code its callers pick from
 * the kind of failure.
 */
public class HelpDeskExceptionConstants {

    /**
     * Every key is this prefix plus the case's suffix. For example, code 7 looks up
     * java.helpdesk.HelpDeskExceptionConstants.MalformedURL.
     */
    private static final String PREFIX = "java.helpdesk.HelpDeskExceptionConstants.";

    /**
     * @param code 1 authentication refused, 3 integration class not found, 4 integration class of
     *             the wrong type, 5 runtime failure, 6 SSL setup failure, 7 bad URL, 8 server not
     *             responding, 9 unreadable answer, 11 integration library missing, 12 JVM error;
     *             anything else an unknown failure
     */
    public static String getExceptionString(int code) {
        switch (code) {
            case 1:
                return I18NUtil.getMsg(PREFIX + "authTokenError");
            case 3:
                return I18NUtil.getMsg(PREFIX + "ClassNotFound");
            case 4:
                return I18NUtil.getMsg(PREFIX + "ClassCast");
            case 5:
                return I18NUtil.getMsg(PREFIX + "RuntimeException");
            case 6:
                return I18NUtil.getMsg(PREFIX + "SSLException");
            case 7:
                return I18NUtil.getMsg(PREFIX + "MalformedURL");
            case 8:
                return I18NUtil.getMsg(PREFIX + "ServerException");
            case 9:
                return I18NUtil.getMsg(PREFIX + "ParseException");
            case 11:
                return I18NUtil.getMsg(PREFIX + "NoClassDefFound");
            case 12:
                return I18NUtil.getMsg(PREFIX + "Error");
            // Codes 2 and 10, zero, negative codes and any code above 12 all land here, so an
            // unexpected code still gets a message instead of an exception.
            default:
                return I18NUtil.getMsg(PREFIX + "UnknownException");
        }
    }
}
