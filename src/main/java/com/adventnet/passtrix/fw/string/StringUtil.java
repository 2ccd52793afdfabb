/*
 * Offers one static check for text that carries a real value.
 */
package com.adventnet.passtrix.fw.string;

/**
 * String checks shared by the program.
 */
public class StringUtil {

    /**
     * True when the value holds something other than blanks and is not the text "null".
     */
    public static boolean isValid(String value) {
        // Example: " NULL " and "  " give false, while " a " gives true; trimming happens before
        // the "null" comparison.
        return value != null && !value.trim().isEmpty() && !"null".equalsIgnoreCase(value.trim()); //No I18N
    }
}
