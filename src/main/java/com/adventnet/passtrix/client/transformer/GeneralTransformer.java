/*
 * Formats two password-view cells. The access type is looked up from its numeric code by
 * HomeTabViewUtils. The last access time loses its fractional seconds, or is replaced by a
 * localized not-accessed text.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.passtrix.HomeTabViewUtils;
import com.adventnet.passtrix.I18NUserUtil;

/**
 * Cell values the password views show alike on MS SQL, where the access type of a row comes as a
 * number (SAT) and the last access time as the server's date text.
 */
public class GeneralTransformer {

    /** The access type (owned, complete, readwrite, readonly) of a numeric share code. */
    public static String getAccessType(String accessCode) throws Exception {
        return HomeTabViewUtils.getAccessType(accessCode);
    }

    /**
     * The last access time as shown: the date text to the second (the fraction the server adds
     * dropped), or "Not accessed" when the account was never used.
     */
    public static String getLastAcessedTime(String accessedTime) {
        if (accessedTime == null || accessedTime.trim().isEmpty()) {
            return I18NUserUtil.getMsg("java.GeneralTransformer.Not_Accessed");
        }
        // Only a fraction right after hh:mm:ss at the very end is cut, e.g. text ending
        // 12:30:45.123 ends 12:30:45; other text comes back trimmed but otherwise unchanged.
        return accessedTime.trim().replaceFirst("(\\d{2}:\\d{2}:\\d{2})\\.\\d+$", "$1"); //No I18N
    }
}
