/*
 * Gives static access, with no instances, to settings, the current user, the session, output
 * encoding, persistence beans, threads and the MSP connector. Each implementation is built as a
 * static field when the class loads. The static block runs after those field initializers, so
 * their constructors see system properties before security.properties has been merged in.
 * Credential reads look up the current thread's credential on each call and answer null when there
 * is none.
 */
package com.manageengine.passtrix.framework.persistence;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.PersistenceBeanHelper;
import com.adventnet.passtrix.config.ConfigurationPropertyImpl;
import com.adventnet.passtrix.security.OPPassTrixEncoder;
import com.adventnet.passtrix.session.SessionImp;
import com.adventnet.persistence.Persistence;
import com.manageengine.passtrix.framework.PassTrixEncoder;
import com.manageengine.passtrix.framework.Threads.ThreadsAPI;
import com.manageengine.passtrix.framework.config.ConfigurationPropertyService;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.msp.MSPConnector;
import com.manageengine.passtrix.framework.msp.MSPConnectorUtil;
import com.manageengine.passtrix.framework.session.AuthUtilAccessAPI;
import com.manageengine.passtrix.framework.session.SessionAPI;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One static entry point to the server's settings, the signed-in user, the session, output
 * encoding and the persistence beans. Each part is served by the install's implementation of the
 * matching framework interface.
 * <p>
 * Settings are system properties. When this class loads, every key of security.properties (on the
 * class path) that no system property sets yet is copied in, and server.dir defaults to
 * server.home.
 */
public class PasstrixliteUtil
{
    private static final Logger LOGGER = Logger.getLogger(PasstrixliteUtil.class.getName());

    private static final ConfigurationPropertyService CONFIG = new ConfigurationPropertyImpl();
    private static final PersistenceAPI PERSISTENCE = new PersistenceBeanHelper();
    private static final SessionAPI SESSION = new SessionImp();
    private static final PassTrixEncoder ENCODER = new OPPassTrixEncoder();
    private static final AuthUtilAccessAPI AUTH_ACCESS = new AuthUtilAccessAPI();

    static
    {
        // A failure here is logged inside loadSettings, so loading the class never fails because
        // of the settings file.
        loadSettings("security.properties");
    }

    /**
     * Copies the settings file's keys into the system properties, leaving keys that are already
     * set (e.g. by -D on the command line) as they are.
     */
    static void loadSettings(String resource)
    {
        // When the resource is missing, in is null and try-with-resources skips the close, so
        // nothing is loaded.
        try (InputStream in = PasstrixliteUtil.class.getClassLoader().getResourceAsStream(resource))
        {
            if (in != null)
            {
                Properties settings = new Properties();
                settings.load(in);
                for (String key : settings.stringPropertyNames())
                {
                    // Set keys win, so calling this again never overwrites a key.
                    if (System.getProperty(key) == null)
                    {
                        // Values are trimmed, since Properties.load keeps trailing spaces; "8080
                        // " is stored as "8080".
                        System.setProperty(key, settings.getProperty(key).trim());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure is logged and swallowed, and keys copied before it stay set.
            LOGGER.log(Level.SEVERE, "Unable to read the settings file " + resource, ex);
        }
        // This runs even when the file is missing or failed to load. For example, with server.home
        // set and no server.dir, server.dir takes server.home's value.
        if (System.getProperty("server.dir") == null && System.getProperty("server.home") != null)
        {
            System.setProperty("server.dir", System.getProperty("server.home"));
        }
    }

    public static String getSystemProperty(String key)
    {
        return CONFIG.getConfigurationProperty(key);
    }

    public static String getSystemProperty(String key, String defaultValue)
    {
        return CONFIG.getConfigurationProperty(key, defaultValue);
    }

    public static void setSystemProperty(String key, String value)
    {
        CONFIG.setConfigurationProperty(key, value);
    }

    // ---- the signed-in user (the credential of the current thread) ----

    private static Credential getCredential()
    {
        return AuthUtil.getUserCredential();
    }

    public static boolean isCredentialAvailable()
    {
        return getCredential() != null;
    }

    public static String getLoginName()
    {
        Credential credential = getCredential();
        return credential != null ? credential.getLoginName() : null;
    }

    public static Long getUserId()
    {
        Credential credential = getCredential();
        return credential != null ? credential.getUserId() : null;
    }

    public static Long getAccountID()
    {
        Credential credential = getCredential();
        return credential != null ? credential.getAccountId() : null;
    }

    public static String getDomainName()
    {
        Credential credential = getCredential();
        return credential != null ? credential.getDomainName() : null;
    }

    /**
     * The address the signed-in user connected from.
     */
    public static String getHostName()
    {
        Credential credential = getCredential();
        return credential != null ? credential.getHostName() : null;
    }

    public static List<String> getRoles()
    {
        Credential credential = getCredential();
        List<String> roles = credential != null ? credential.getRoles() : null;
        // Never null: with no credential or no roles, a new empty list is returned each time.
        return roles != null ? roles : new ArrayList<String>();
    }

    public static boolean isUserInRole(String roleName)
    {
        // False when there is no credential.
        return getRoles().contains(roleName);
    }

    public static Locale getlocale()
    {
        Credential credential = getCredential();
        return credential != null ? credential.getUserLocale() : null;
    }

    /**
     * The login name of the request's user, or of the thread's credential when the container did
     * not authenticate the request itself.
     */
    public static String getUserName(HttpServletRequest request)
    {
        String userName = request != null ? request.getRemoteUser() : null;
        // Falls back to the thread's credential, so with no request and no credential the answer
        // is null.
        return userName != null ? userName : getLoginName();
    }

    public static AuthUtilAccessAPI getAuthUtilAccessAPIImpl()
    {
        return AUTH_ACCESS;
    }

    /**
     * This machine's fully qualified name, or "unknown" when it cannot be resolved.
     */
    public static String getServerName()
    {
        try
        {
            // When the name cannot be resolved, getCanonicalHostName gives the address as text;
            // "unknown" is used only when getLocalHost throws.
            return InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Unable to resolve the server name", ex);
            return "unknown";
        }
    }

    // ---- session ----

    public static Object getSessionDataTypeAttribute(HttpServletRequest request, String attributeName)
    {
        return SESSION.getSessionDataTypeAttribute(request, attributeName);
    }

    public static void setSessionDataTypeAttribute(HttpServletRequest request, String attributeName, Object attributeValue)
    {
        SESSION.setSessionDataTypeAttribute(request, attributeName, attributeValue);
    }

    public static void removeSessionDataTypeAttribute(HttpServletRequest request, String attributeName)
    {
        SESSION.removeSessionDataTypeAttribute(request, attributeName);
    }

    public static Object getSessionCollectionTypeAttribute(HttpServletRequest request, String attributeName)
    {
        // Maps to the SessionAPI's getSessionCollectionAttribute, whose name differs from this
        // one.
        return SESSION.getSessionCollectionAttribute(request, attributeName);
    }

    public static void setSessionCollectionTypeAttribute(HttpServletRequest request, String attributeName, Object attributeValue)
    {
        SESSION.setSessionCollectionAttribute(request, attributeName, attributeValue);
    }

    public static void removeSessionCollectionAttribute(HttpServletRequest request, String attributeName)
    {
        SESSION.removeSessionCollectionAttribute(request, attributeName);
    }

    public static void invalidateSession(HttpServletRequest request)
    {
        SESSION.invalidateSession(request);
    }

    public static void setMaxInactiveInterval(HttpServletRequest request, int time)
    {
        SESSION.setMaxInactiveInterval(request, time);
    }

    public static ServletContext getServletContext(HttpServletRequest request)
    {
        return SESSION.getServletContext(request);
    }

    // ---- output encoding ----

    public static String encodeHTML(String data)
    {
        return ENCODER.encodeHTML(data);
    }

    public static String encodeHTMLAttribute(String data)
    {
        return ENCODER.encodeHTMLAttribute(data);
    }

    public static String encodeJavaScript(String data)
    {
        return ENCODER.encodeJavaScript(data);
    }

    public static String encodeJavaScript(JSONObject data)
    {
        return ENCODER.encodeJavaScript(data);
    }

    public static String encodeJavaScript(JSONArray data)
    {
        return ENCODER.encodeJavaScript(data);
    }

    /**
     * Encodes for a URL component; an encoding failure gives null.
     */
    public static String encodeURL(String data)
    {
        try
        {
            return ENCODER.encodeURL(data);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Unable to URL-encode the value", ex);
            // Callers must handle null, because the exception is logged and not rethrown.
            return null;
        }
    }

    public static String encodeURL(String data, boolean isEncodeSpace)
    {
        try
        {
            // isEncodeSpace goes unchanged to the encoder; a failure gives null, as in the
            // one-argument form.
            return ENCODER.encodeURL(data, isEncodeSpace);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Unable to URL-encode the value", ex);
            return null;
        }
    }

    public static String encodeCSS(String data)
    {
        return ENCODER.encodeCSS(data);
    }

    // ---- persistence, threads, organizations ----

    public static Persistence getPersistence()
    {
        // getPersistence, getROPersistenceBean and getROPurePersistenceBean each pass through to
        // PersistenceBeanHelper.
        return PERSISTENCE.getPersistence();
    }

    public static Persistence getROPersistenceBean()
    {
        return PERSISTENCE.getROPersistenceBean();
    }

    public static Persistence getROPurePersistenceBean()
    {
        return PERSISTENCE.getROPurePersistenceBean();
    }

    public static ThreadsAPI getThreadsApi()
    {
        // The first call anywhere builds and starts the pools through PasstrixAPIFactory.
        return PasstrixAPIFactory.getThreadsApi();
    }

    public static MSPConnector getMspConnector()
    {
        // The same instance that MSPConnectorUtil uses.
        return MSPConnectorUtil.getMSPConnector();
    }
}
