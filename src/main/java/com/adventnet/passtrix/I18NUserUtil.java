/*
 * Looks up message text for a key in one resource bundle under a locale chosen once per JVM, then
 * fills numbered values and, when present, product placeholders. getLocale caches its choice in a
 * volatile field, and getMsg and getI18NMsg both end in fillValues.
 */
package com.adventnet.passtrix;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves the program's messages from the ApplicationResources bundle. A key missing from the
 * bundle comes back as the key itself, so a caller always gets a printable string.
 */
public class I18NUserUtil {

    private static Logger log = Logger.getLogger(I18NUserUtil.class.getName());

    /** The bundle where the program's own loader (utils/PMPApplicationResourcesUtil) finds it too. */
    private static final String BUNDLE_NAME = "resources/ApplicationResources"; //No I18N

    /**
     * Null until the first getLocale call; two threads may both compute it, and both reach the
     * same value.
     */
    private static volatile Locale locale = null;

    /**
     * The locale the messages are given in: the JVM default language when the bundle has it,
     * otherwise en_US.
     */
    public static Locale getLocale() {
        if (locale == null) {
            Locale def = Locale.getDefault();
            Locale chosen = Locale.US;
            try {
                ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_NAME, def);
                // Compares languages only, as getBundle falls back to the base bundle, whose
                // locale has an empty language. Example: default fr_FR with no French bundle
                // yields the base bundle, whose empty language differs from fr, so en_US is
                // chosen; default de_AT with a German bundle keeps de_AT.
                if (def.getLanguage().equals(rb.getLocale().getLanguage())) {
                    chosen = def;
                }
            }
            catch (MissingResourceException mre) {
                log.log(Level.FINE, mre.getMessage(), mre);
            }
            locale = chosen;
        }
        return locale;
    }

    public static String getMsg(String key) {
        // The cast passes a null array rather than an array holding one null, so fillValues fills
        // no numbered values.
        return getMsg(key, (Object[]) null);
    }

    /**
     * Returns the text of the key with {0}, {1}, ... replaced by the given values (null values as
     * "null") and the product placeholders filled in. A missing key or bundle gives the key back.
     */
    public static String getMsg(String key, Object... values) {
        if (key == null) {
            // A null key gives null, the one case that is not a printable string.
            return null;
        }
        String text;
        try {
            text = ResourceBundle.getBundle(BUNDLE_NAME, getLocale()).getString(key);
        }
        catch (MissingResourceException mre) {
            log.log(Level.FINER, "No message for key {0}", key); //No I18N
            return key;
        }
        return fillValues(text, values);
    }

    /**
     * The same as getMsg: the text of the key with the values filled in.
     */
    public static String getI18NMsg(String key, Object... values) {
        return getMsg(key, values);
    }

    static String fillValues(String text, Object[] values) {
        // A list passed as the only value gives the values one by one.
        if (values != null && values.length == 1 && values[0] instanceof java.util.List) {
            // Example: getMsg(k, List.of("a", "b")) fills {0} with a and {1} with b; a List
            // therefore cannot be passed as one single value.
            values = ((java.util.List<?>) values[0]).toArray();
        }
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // Placeholders are replaced in index order, and those with no matching value stay
                // as written.
                text = text.replace("{" + i + "}", String.valueOf(values[i]));
            }
        }
        // The product placeholders {993}..{999} are filled only when the text holds one, so that
        // plain messages do not need the product details.
        if (text.contains("{99")) {
            text = ProductUtil.getProdDetailsUpdatedProperty(text);
        }
        return text;
    }
}
