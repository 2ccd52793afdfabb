/*
 * Loads localized message bundles and answers locale and language questions for the product.
 * Bundles come from the classpath under resources/ApplicationResources or from a lib/resources
 * directory read through a URLClassLoader, and en_US is the fallback locale. getMsg looks up a
 * key, retries in the en_US directory bundle, fills numbered placeholders and passes the text
 * through ProductUtil. The base language, country and supported locales come from the
 * Ptrx_SupportedLanguages table, and the static default bundle is cached after its first load.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * getInstance creates and hands out one shared instance; the static methods need no instance.
 */
public class PMPApplicationResourcesUtil {

    private static PMPApplicationResourcesUtil resourceUtil = null;

    private static Logger log = Logger.getLogger(PMPApplicationResourcesUtil.class.getName());

    /**
     * Maps a language code to the country code used to build a full Locale.
     * getResourceBundle(Locale) tries the lib/resources directory only for languages that are keys
     * here, and getDefaultResourceBundle pairs the JVM default language with its entry.
     */
    public static HashMap<String, String> langCountryCodeMap;

    /**
     * Set by getDefaultResourceBundle on its first load and returned unchanged after that, so
     * later calls ignore their isFromPPM argument and any change to the JVM default locale.
     */
    private static ResourceBundle defaultResourceBundle;

    static {
        langCountryCodeMap = new HashMap<>();
        langCountryCodeMap.put("en", "US");
        langCountryCodeMap.put("zh", "CN");
        langCountryCodeMap.put("ja", "JP");
        langCountryCodeMap.put("de", "DE");
        langCountryCodeMap.put("es", "ES");
        langCountryCodeMap.put("fr", "FR");
        langCountryCodeMap.put("pl", "PL");
        langCountryCodeMap.put("tr", "TR");
        langCountryCodeMap.put("zh_tw", "TW");
        langCountryCodeMap.put("pt", "BR");
        langCountryCodeMap.put("nl", "NL");
        langCountryCodeMap.put("it", "IT");
        langCountryCodeMap.put("ru", "RU");
        langCountryCodeMap.put("iw", "IL");
    }


    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PMPApplicationResourcesUtil getInstance() throws Exception {
        if (resourceUtil == null) {
            resourceUtil = new PMPApplicationResourcesUtil();
        }

        return resourceUtil;
    }

    /**
     * Uses the request's preferred locale. Unlike the Locale overload there is no directory
     * fallback, so a MissingResourceException reaches the caller.
     */
    public ResourceBundle getResourceBundle(HttpServletRequest request) throws Exception {
        ResourceBundle rb = ResourceBundle.getBundle("resources/ApplicationResources", getLocale(request));
        return rb;
    }

    /**
     * Tries the classpath bundle first. If it is missing and the locale's language is a key in
     * langCountryCodeMap, the bundle is loaded from server.dir/lib/resources instead; for an
     * unmapped language the method returns null rather than throwing.
     */
    public ResourceBundle getResourceBundle(Locale locale) throws Exception {
        ResourceBundle rb = null;

        try {
            rb = ResourceBundle.getBundle("resources/ApplicationResources", locale);

        } catch (MissingResourceException mre) {
            if (langCountryCodeMap.containsKey(locale.getLanguage())) {
                File file = new File(PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "lib" + File.separator + "resources");
                URL[] urls = {file.toURI().toURL()};
                // The try-with-resources block closes the loader once getBundle has read the
                // bundle.
                try (URLClassLoader loader = new URLClassLoader(urls);) {
                    rb = ResourceBundle.getBundle("ApplicationResources", locale, loader);
                }
            }
        }

        return rb;
    }

    /**
     * Ignores the user id and always returns Locale.US.
     */
    public Locale getLocale(Long user_id) throws Exception {
        return Locale.US;
    }

    public Locale getLocale(HttpServletRequest request) throws Exception {
        return request.getLocale();
    }

    public static ResourceBundle getDefaultResourceBundle() {
        return getDefaultResourceBundle(false);
    }

    /**
     * Matches the JVM default language against langCountryCodeMap and loads that bundle from
     * lib/resources. When isFromPPM is true the directory is under the server.dir property;
     * otherwise it is under the parent of the working directory.
     */
    public static ResourceBundle getDefaultResourceBundle(boolean isFromPPM) {
        ClassLoader loader = null;
        if (defaultResourceBundle != null) {
            return defaultResourceBundle;
        }
        Locale loc = Locale.getDefault();
        String countryCode = "US";
        String langCode = loc.getLanguage();
        try {
            // HashMap.get returns null for an unmapped language instead of throwing, so this catch
            // does not fire in that case. The null country then makes the Locale constructor throw
            // in the next try, which leads to the en_US retry. For default language ja the map
            // gives JP, and the ja_JP bundle is loaded.
            countryCode = PMPApplicationResourcesUtil.langCountryCodeMap.get(langCode);
        } catch (Exception ex) {
            langCode = "en";
            countryCode = "US";
        }
        try {
            String homeDir = "..";
            if (isFromPPM) {
                homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
            }
            File file = new File(homeDir + File.separator + "lib" + File.separator + "resources");
            URL[] urls = {file.toURI().toURL()};
            loader = new URLClassLoader(urls);
            defaultResourceBundle = ResourceBundle.getBundle("ApplicationResources", new Locale(langCode, countryCode), loader);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when the load above threw; it retries with en_US through the same loader.
        if(defaultResourceBundle == null) {
            defaultResourceBundle = ResourceBundle.getBundle("ApplicationResources", new Locale("en", "US"), loader);
        }
        return defaultResourceBundle;
    }

    /**
     * Returns the message for key with its {n} placeholders filled from values, then expanded by
     * ProductUtil.getProdDetailsUpdatedProperty. If the lookup in resBundle fails, it is retried
     * in the en_US bundle from server.dir/lib/resources. If that also fails, the key itself is
     * returned, with no placeholders filled and no product expansion.
     */
    public static String getMsg(ResourceBundle resBundle, String key, String[] values) {
        String toRet = null;
        try {
            toRet = resBundle.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
            File file = new File(homeDir + File.separator + "lib" + File.separator + "resources");
            try {
                URL[] urls = {file.toURI().toURL()};
                ClassLoader loader = null;
                loader = new URLClassLoader(urls);
                resBundle = ResourceBundle.getBundle("ApplicationResources", new Locale("en", "US"), loader);
                toRet = resBundle.getString(key);
            } catch (Exception e1) {
                e1.printStackTrace();
                return key;
            }
        }

        // A null values array skips substitution. Placeholders with no matching value stay as they
        // are: "{0} of {1}" with one value keeps "{1}".
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // Replaces {0}, {1}, ... in order. For example, "Hello {0}" with values {"admin"}
                // gives "Hello admin". Each value is inserted literally, so '$' and '\' in
                // it are kept as they are.
                toRet = toRet.replace("{" + i + "}", values[i]);
            }
        }
        return ProductUtil.getProdDetailsUpdatedProperty(toRet);
    }

    /**
     * Takes the first Ptrx_SupportedLanguages row whose BASELANGUAGE column matches true and
     * returns its LANGUAGECODE. The result stays "en" when no row is found or the query fails; a
     * failure is also logged.
     */
    public static String getBaseLanguageCode() {
        String langCode = "en";
        try {
            DataObject supLangDO = PersistenceHandler.getObjects("Ptrx_SupportedLanguages",
                    new Criteria(new Column("Ptrx_SupportedLanguages", "BASELANGUAGE"), true, 0));
            if (supLangDO.containsTable("Ptrx_SupportedLanguages")) {
                Row row = supLangDO.getFirstRow("Ptrx_SupportedLanguages");
                langCode = (String) row.get("LANGUAGECODE");
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return langCode;
    }

    /**
     * Runs the same query as getBaseLanguageCode but returns COUNTRYCODE, defaulting to "US".
     */
    public static String getCountryCode() {
        String cCode = "US";
        try {
            DataObject supLangDO = PersistenceHandler.getObjects("Ptrx_SupportedLanguages",
                    new Criteria(new Column("Ptrx_SupportedLanguages", "BASELANGUAGE"), true, 0));
            if (supLangDO.containsTable("Ptrx_SupportedLanguages")) {
                Row row = supLangDO.getFirstRow("Ptrx_SupportedLanguages");
                cCode = (String) row.get("COUNTRYCODE");
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return cCode;
    }

    /**
     * Builds one Locale per Ptrx_SupportedLanguages row, keyed by LANGUAGEID. An empty table gives
     * an empty map, and query errors propagate to the caller.
     */
    public static HashMap<Long, Locale> getSupportedLocaleMap() throws Exception {
        HashMap<Long, Locale> localeMap = new HashMap<>();
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", null);
        Iterator<?> itr = dataObj.getRows("Ptrx_SupportedLanguages");
        while (itr.hasNext()) {
            Row row = (Row) itr.next();
            long id = (long) row.get("LANGUAGEID");
            String langCode = (String) row.get("LANGUAGECODE");
            String countryCode = (String) row.get("COUNTRYCODE");
            localeMap.put(id, new Locale(langCode, countryCode));
        }
        return localeMap;
    }

    /**
     * Returns the PRODUCTARCHITECTURE configuration value; LIKE with no wildcard matches only that
     * key. When several rows match, the last one read wins. No row gives null, and a failure is
     * logged at FINEST and also gives null. The finally block closes the result set in every case.
     */
    public static String getMasterBitness() {
        String masterBitness = null;
        QueryUtil quObj = new QueryUtil();
        ResultSet rs = null;
        String query = "SELECT CONFVALUE FROM Ptrx_Configuration WHERE CONFKEY LIKE 'PRODUCTARCHITECTURE'";
        try {
            rs = quObj.executeQuery(query);
            while (rs.next()) {
                masterBitness = rs.getString("CONFVALUE");
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
            return null;
        } finally {
            quObj.safeClose(rs);
        }

        return masterBitness;
    }

    /**
     * Reads the running JVM's sun.arch.data.model property, which HotSpot JVMs set to 32 or 64.
     */
    public static String getPMPBitness() {
        return PasstrixliteUtil.getSystemProperty("sun.arch.data.model");
    }
}
