package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.twofactor.MicrosoftSecretKey;
import com.adventnet.passtrix.twofactor.OktaVerifySecretKey;
import com.adventnet.passtrix.twofactor.OneAuthSecretKey;
import com.adventnet.passtrix.twofactor.OracleAuthSecretKey;
import com.adventnet.passtrix.twofactor.SecretKey;
import com.adventnet.passtrix.twofactor.TOTPGenerator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.rsa.authagent.authapi.AuthSession;
import com.rsa.authagent.authapi.AuthSessionFactory;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

import java.util.*;

/**
 * Second factor sign-in settings of users and of the server.
 *
 * The authenticators are rows of Ptrx_TwoFactorAuth (AUTHENTICATORNAME, AUTHENTICATORCLASSNAME,
 * AUTHENTICATORSTATUS true for the one in use). A user signs in with the second factor when the
 * user's AaaUserTwoFactorDetails row is ENABLED (with TWOFACTORAUTHIMPL the class in use) and a
 * Ptrx_UsersTwoFactorAuth row links the user to the authenticator. The authenticator apps keep
 * each user's key (encrypted) and last code in their own table.
 */
public class TwoFactorAuthUtils {

    private static final Logger LOGGER = Logger.getLogger(TwoFactorAuthUtils.class.getName());

    /** The authenticators, in the order of the settings screen. */
    public static String[] TWO_FACTOR_AUTH_NAMES = {"EMAILPASSWORD_AUTH", "RSA_AUTH", "PHONE_AUTH", "GOOGLE_AUTH", "VASCO_AUTH", "DUO_AUTH", "YUBIKEY_AUTH", "MICROSOFT_AUTH", "ONE_AUTH", "ORACLE_AUTH", "OKTAVERIFY_AUTH", "SMSPASSWORD_AUTH"}; //No I18N

    /** The class that checks each authenticator's second factor. */
    private static final String[] CLASS_NAMES = {"MailTwoFactorPassword", "RSATwoFactorPassword", "PhoneTwoFactorPassword", "GoogleTwoFactorPassword", "VascoTwoFactorPassword", "DuoTwoFactorPassword", "YubiKeyTwoFactor", "MicrosoftTwoFactorPassword", "OneAuthTwoFactorPassword", "OracleAuthTwoFactorPassword", "OktaVerifyTwoFactorPassword", "SMSTwoFactorPassword"}; //No I18N

    /** The feature (Roles.FeatureRole name) each authenticator needs in the edition. */
    public static Map<String, String> AUTH_NAME_IS_TO_FEATURE_EDITION_MAP = new HashMap<String, String>();

    /** The authenticator apps: the name their checks pass, their table, and their name in TWO_FACTOR_AUTH_NAMES. */
    private static final Map<String, String> TOTP_TABLES = new HashMap<String, String>();
    private static final Map<String, String> TOTP_AUTH_NAMES = new HashMap<String, String>();

    /** The RSA SecurID session of the sign-in in progress and the agent API it came from. */
    public static AuthSession authSession;
    public static AuthSessionFactory api;

    static {
        String[] features = {"TwoFactor", "TwoFactor_RSA", "TwoFactor_PhoneFactor", "TwoFactor_GoogleAuth", "TwoFactor_Radius", "TwoFactor_DUO", "TwoFactor_YUBIKEY_Basic", "TwoFactor", "TwoFactor", "TwoFactor", "TwoFactor", "TwoFactor"}; //No I18N
        for (int i = 0; i < TWO_FACTOR_AUTH_NAMES.length; i++) {
            AUTH_NAME_IS_TO_FEATURE_EDITION_MAP.put(TWO_FACTOR_AUTH_NAMES[i], features[i]);
        }
        String[][] apps = {{"GAuth", "Ptrx_GoogleAuthDetails", "GOOGLE_AUTH"}, {"MSAuth", "Ptrx_MSAuthDetails", "MICROSOFT_AUTH"}, {"OneAuth", "Ptrx_OneAuthDetails", "ONE_AUTH"}, {"OracleAuth", "Ptrx_OracleAuthDetails", "ORACLE_AUTH"}, {"OktaAuth", "Ptrx_OktaVerifyAuthDetails", "OKTAVERIFY_AUTH"}}; //No I18N
        for (String[] app : apps) {
            TOTP_TABLES.put(app[0], app[1]);
            TOTP_AUTH_NAMES.put(app[2], app[0]);
        }
    }

    private static String className(String authName) {
        int index = Arrays.asList(TWO_FACTOR_AUTH_NAMES).indexOf(authName);
        return index >= 0 ? "com.adventnet.passtrix.twofactor." + CLASS_NAMES[index] : null; //No I18N
    }

    // ------------------------------------------------------------------ helpers

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
    }

    private static Row firstRow(String table, Criteria criteria) {
        try {
            DataObject dataObject = PersistenceHandler.getObjects(table, criteria);
            return dataObject.containsTable(table) ? dataObject.getFirstRow(table) : null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading " + table, e);
            return null;
        }
    }

    private static Object value(String table, String column, String keyColumn, Object key) {
        Row row = key != null ? firstRow(table, eq(table, keyColumn, key)) : null;
        return row != null ? row.get(column) : null;
    }

    private static boolean isTrue(Object value) {
        return value instanceof Boolean ? (Boolean) value : value != null && "true".equalsIgnoreCase(value.toString().trim()); //No I18N
    }

    private static String decrypt(Object value) {
        try {
            return value != null ? PasstrixCryptoUtil.decrypt(value.toString()) : null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Could not decrypt a stored secret", e);
            return null;
        }
    }

    /** Sets the values on the rows of table matching key, or adds one row with keyValues and values. */
    private static void save(String table, Criteria key, Map<String, Object> keyValues, Map<String, Object> values) throws DataAccessException {
        ResourceUtils.addOrUpdate(table, key, keyValues, values);
    }

    private static Map<String, Object> map(Object... keyValues) {
        return ResourceUtils.map(keyValues);
    }

    private static void setConfiguration(String key, String value) throws DataAccessException {
        save("Ptrx_Configuration", eq("Ptrx_Configuration", "CONFKEY", key), map("CONFKEY", key), map("CONFVALUE", value)); //No I18N
    }

    // ------------------------------------------------------------------ the authenticator in use

    /** Whether the authenticator of this name is the one in use. */
    public static boolean isTwoFactorEnabled(String authName) {
        return isTrue(value("Ptrx_TwoFactorAuth", "AUTHENTICATORSTATUS", "AUTHENTICATORNAME", authName));
    }

    /** Whether any authenticator is in use. */
    public static boolean isTwoFactorEnabledGlobaly() {
        return twoFactorAuthName() != null;
    }

    /** Turns the authenticator on or off, adding its row the first time. */
    public static void setTwoFactorAuth(String authName, boolean enabled) {
        try {
            save("Ptrx_TwoFactorAuth", eq("Ptrx_TwoFactorAuth", "AUTHENTICATORNAME", authName), map("AUTHENTICATORNAME", authName, "AUTHENTICATORCLASSNAME", className(authName)), map("AUTHENTICATORSTATUS", enabled)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in setTwoFactorAuth", e);
        }
    }

    private static Row enabledAuthenticator() {
        return firstRow("Ptrx_TwoFactorAuth", eq("Ptrx_TwoFactorAuth", "AUTHENTICATORSTATUS", Boolean.TRUE));
    }

    /** The name of the authenticator in use; null when none. */
    public static String twoFactorAuthName() {
        Row row = enabledAuthenticator();
        return row != null ? (String) row.get("AUTHENTICATORNAME") : null;
    }

    public static Long twoFactorEnabledId() {
        Row row = enabledAuthenticator();
        return row != null ? (Long) row.get("TWOFACTORID") : null;
    }

    public static String twoFactorEnabledClassName() {
        Row row = enabledAuthenticator();
        return row != null ? (String) row.get("AUTHENTICATORCLASSNAME") : null;
    }

    /**
     * Stores the server's two factor setting (TWOFACTOR_ENABLED) and the authenticator chosen
     * (TWOFACTOR_AUTH), from the flags in TWO_FACTOR_AUTH_NAMES order.
     */
    public static void updateTwoFactorProperty(boolean enabled, boolean email, boolean rsa, boolean phone, boolean google, boolean vasco, boolean duo, boolean yubiKey, boolean microsoft, boolean oneAuth, boolean oracle, boolean okta, boolean sms) {
        boolean[] flags = {email, rsa, phone, google, vasco, duo, yubiKey, microsoft, oneAuth, oracle, okta, sms};
        String chosen = "";
        for (int i = 0; i < flags.length && enabled; i++) {
            if (flags[i]) {
                chosen = TWO_FACTOR_AUTH_NAMES[i];
                break;
            }
        }
        try {
            setConfiguration("TWOFACTOR_ENABLED", String.valueOf(enabled)); //No I18N
            setConfiguration("TWOFACTOR_AUTH", chosen); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateTwoFactorProperty", e);
        }
    }

    /**
     * With an authenticator just turned on: every user signs in with it from now on
     * (AaaUserTwoFactorDetails ENABLED with its class, linked to it in Ptrx_UsersTwoFactorAuth).
     * Users without a mobile number stay off the SMS authenticator.
     */
    public static void UpdateTwoFactorEnabledDetails(Long userId, String ipAddress) {
        String authName = twoFactorAuthName();
        if (authName == null) {
            return;
        }
        try {
            DataObject users = PersistenceHandler.getTable("AaaUser");
            Iterator<Row> rows = users.containsTable("AaaUser") ? users.getRows("AaaUser") : Collections.<Row>emptyIterator();
            while (rows.hasNext()) {
                Long id = (Long) rows.next().get("USER_ID");
                boolean canUse = !"SMSPASSWORD_AUTH".equals(authName) || hasMobile(id); //No I18N
                setUserTwoFactor(id, canUse);
            }
            LOGGER.log(Level.INFO, "Two factor authentication {0} turned on for every user by {1} from {2}", new Object[] {authName, userId, ipAddress});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in UpdateTwoFactorEnabledDetails", e);
        }
    }

    /** With two factor turned off: no user signs in with a second factor any more. */
    public static void UpdateTwoFactorDiabledDetails() {
        try {
            UpdateQuery query = new UpdateQueryImpl("AaaUserTwoFactorDetails");
            query.setUpdateColumn("ENABLED", Boolean.FALSE);
            query.setCriteria(eq("AaaUserTwoFactorDetails", "ENABLED", Boolean.TRUE));
            PersistenceHandler.persistence.update(query);
            PersistenceHandler.persistence.delete(new com.adventnet.ds.query.DeleteQueryImpl("Ptrx_UsersTwoFactorAuth"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in UpdateTwoFactorDiabledDetails", e);
        }
    }

    /** At start: the users' second factor class follows the authenticator in use. */
    public static void setGlobalTFA() {
        String className = twoFactorEnabledClassName();
        if (className == null) {
            return;
        }
        try {
            UpdateQuery query = new UpdateQueryImpl("AaaUserTwoFactorDetails");
            query.setUpdateColumn("TWOFACTORAUTHIMPL", className);
            query.setCriteria(new Criteria(new Column("AaaUserTwoFactorDetails", "TWOFACTORAUTHIMPL"), className, QueryConstants.NOT_EQUAL));
            PersistenceHandler.persistence.update(query);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in setGlobalTFA", e);
        }
    }

    /**
     * How the user name the authenticator knows is stored, for the authenticators that have one
     * (RSA, RADIUS, Duo, PhoneFactor): COLUMNNAME (of Ptrx_UserDetails), DISPLAYNAME,
     * DISPLAYNAME2 and DISPLAYNAME3. Empty for the others.
     */
    public static Map getTwoFactorAuthDetail() {
        Map<String, String> detail = new HashMap<String, String>();
        String authName = twoFactorAuthName();
        String column = "RSA_AUTH".equals(authName) ? "RSAUSERNAME" : "VASCO_AUTH".equals(authName) ? "RADIUSUSERNAME" //No I18N
                : "DUO_AUTH".equals(authName) ? "DUOUSERNAME" : "PHONE_AUTH".equals(authName) ? "PHONEFACTORUSERNAME" : null; //No I18N
        if (column != null) {
            String name = I18NUserUtil.getMsg("java.TwoFactorAuthUtils." + authName); //No I18N
            detail.put("COLUMNNAME", column); //No I18N
            detail.put("DISPLAYNAME", name); //No I18N
            detail.put("DISPLAYNAME2", I18NUserUtil.getMsg("java.TwoFactorAuthUtils.user_names", name)); //No I18N
            detail.put("DISPLAYNAME3", I18NUserUtil.getMsg("java.TwoFactorAuthUtils.user_name", name)); //No I18N
        }
        return detail;
    }

    // ------------------------------------------------------------------ users

    public static boolean isTwoFactorEnabledForUser(Long userId) {
        return isTrue(value("AaaUserTwoFactorDetails", "ENABLED", "USER_ID", userId));
    }

    public static boolean isTwoFactorEnabledForUser(long userId) {
        return isTwoFactorEnabledForUser(Long.valueOf(userId));
    }

    private static boolean hasMobile(Long userId) {
        Object mobile = value("Ptrx_AaaContactInfo", "MOBILE", "USERID", userId);
        return mobile != null && !mobile.toString().trim().isEmpty();
    }

    private static void setUserTwoFactor(Long userId, boolean enabled) throws DataAccessException {
        save("AaaUserTwoFactorDetails", eq("AaaUserTwoFactorDetails", "USER_ID", userId), map("USER_ID", userId, "TWOFACTORPASSWORD", ""), //No I18N
                map("ENABLED", enabled, "TWOFACTORAUTHIMPL", twoFactorEnabledClassName())); //No I18N
        Long twoFactorId = twoFactorEnabledId();
        if (twoFactorId != null) {
            save("Ptrx_UsersTwoFactorAuth", eq("Ptrx_UsersTwoFactorAuth", "USER_ID", userId), map("USER_ID", userId), map("TWOFACTORID", twoFactorId)); //No I18N
        }
    }

    /** Turns the second factor on for the user (for the SMS authenticator only when the user has a mobile number). */
    public static void updateTwoFactorEnabledUser(Long userId, Long byUserId, String ipAddress, Boolean hasMobile) {
        try {
            setUserTwoFactor(userId, !"SMSPASSWORD_AUTH".equals(twoFactorAuthName()) || Boolean.TRUE.equals(hasMobile) || hasMobile(userId)); //No I18N
            LOGGER.log(Level.INFO, "Two factor authentication turned on for user {0} by {1} from {2}", new Object[] {userId, byUserId, ipAddress});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateTwoFactorEnabledUser", e);
        }
    }

    public static void updateTwoFactorEnabledUser(long userId, Long byUserId, String ipAddress, boolean hasMobile) {
        updateTwoFactorEnabledUser(Long.valueOf(userId), byUserId, ipAddress, Boolean.valueOf(hasMobile));
    }

    public static void updateTwoFactorDisabledUser(Long userId, Long byUserId, String ipAddress) {
        try {
            save("AaaUserTwoFactorDetails", eq("AaaUserTwoFactorDetails", "USER_ID", userId), map("USER_ID", userId, "TWOFACTORPASSWORD", ""), map("ENABLED", Boolean.FALSE)); //No I18N
            LOGGER.log(Level.INFO, "Two factor authentication turned off for user {0} by {1} from {2}", new Object[] {userId, byUserId, ipAddress});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateTwoFactorDisabledUser", e);
        }
    }

    /** The paragraph added to a new user's mail: the second factor the user will be asked for. */
    public static String twoFactorEnabledMailMessage(Long userId) {
        String authName = twoFactorAuthName();
        if (authName == null || !isTwoFactorEnabledForUser(userId)) {
            return ""; //No I18N
        }
        return I18NUserUtil.getMsg("java.TwoFactorAuthUtils.Two_factor_enabled_mail", I18NUserUtil.getMsg("java.TwoFactorAuthUtils." + authName)); //No I18N
    }

    public static String twoFactorEnabledMailMessage(long userId) {
        return twoFactorEnabledMailMessage(Long.valueOf(userId));
    }

    /**
     * Whether the user has to set up the authenticator before going on: the authenticator in
     * use is an app or a YubiKey, the user signs in with it, and has no confirmed key yet.
     */
    public static boolean isTwoFactorAuthConfigureStepNeeded(Long userId, HttpServletRequest request) {
        String authName = twoFactorAuthName();
        if (authName == null || !isTwoFactorEnabledForUser(userId)) {
            return false;
        }
        if ("YUBIKEY_AUTH".equals(authName)) { //No I18N
            return getYubiKeyIdForUser(userId) == null;
        }
        String app = TOTP_AUTH_NAMES.get(authName);
        return app != null && !isTrue(value(TOTP_TABLES.get(app), "TOTPSTATUS", "USERID", userId));
    }

    /**
     * Takes away the user's second factor set-up (authenticator app keys and YubiKey), so that
     * the user sets it up again at next sign-in, audits it, and answers the REST call.
     */
    public static String resetMFA(Long userId, String ipAddress, String byUserName, String operationName, int clientType) {
        try {
            for (String table : TOTP_TABLES.values()) {
                PersistenceHandler.delete(eq(table, "USERID", userId));
            }
            PersistenceHandler.delete(eq("Ptrx_YubiKeyAuthDetails", "USERID", userId));
            PersistenceHandler.userAudit(PMPUtils.getUserName(userId), byUserName, ipAddress, I18NUserUtil.getMsg("java.GeneralTransformer.Reset_MFA"), I18NUserUtil.getMsg("java.GeneralTransformer.Reset_MFA_Success"), null, clientType); //No I18N
            return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Reset_MFA_Success"), true); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in resetMFA", e);
            try {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Reset_MFA_failed"), false); //No I18N
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /** The user's contact for phone calls: landline country code, landline, extension, mobile country code, mobile, primary contact, secondary email; empty when none. */
    public static ArrayList getUserContactInfo(Long userId) {
        ArrayList info = new ArrayList();
        Row row = userId != null ? firstRow("Ptrx_AaaContactInfo", eq("Ptrx_AaaContactInfo", "USERID", userId)) : null;
        if (row != null) {
            for (String column : new String[] {"LANDLINE_COUNTRYCODE", "LANDLINE", "EXTENSION", "MOBILE_COUNTRYCODE", "MOBILE", "PRIMARYCONTACT", "SECONDARYEMAILID"}) { //No I18N
                info.add(row.get(column) != null ? row.get(column).toString() : ""); //No I18N
            }
        }
        return info;
    }

    // ------------------------------------------------------------------ names the authenticators know

    /** The user's name for the second factor service, made from the login name by the stored pattern and cases. */
    public static String getTwoFactorName(String loginName) {
        return getTwoFactorName(loginName, PMPUtils.getConfiguration("2FACTOR_USERNAME_PATTERN"), PMPUtils.getConfiguration("2FACTOR_NAME_CASE"), PMPUtils.getConfiguration("2FACTOR_DOMAIN_CASE")); //No I18N
    }

    /**
     * The name made from "DOMAIN\\user" (or "user") by the pattern, whose words "domain" and
     * "username" stand for the two parts (e.g. "username@domain"; no pattern keeps the name), with
     * the name and domain in "upper" or "lower" case when asked.
     */
    public static String getTwoFactorName(String loginName, String pattern, String nameCase, String domainCase) {
        if (loginName == null) {
            return null;
        }
        int slash = loginName.indexOf('\\');
        String domain = slash > 0 ? loginName.substring(0, slash) : ""; //No I18N
        String user = loginName.substring(slash + 1);
        user = "upper".equalsIgnoreCase(nameCase) ? user.toUpperCase() : "lower".equalsIgnoreCase(nameCase) ? user.toLowerCase() : user; //No I18N
        domain = "upper".equalsIgnoreCase(domainCase) ? domain.toUpperCase() : "lower".equalsIgnoreCase(domainCase) ? domain.toLowerCase() : domain; //No I18N
        if (pattern == null || pattern.trim().isEmpty() || !pattern.contains("username")) { //No I18N
            return domain.isEmpty() ? user : domain + "\\" + user; //No I18N
        }
        String name = pattern.replace("username", "\u0000").replace("domain", domain).replace("\u0000", user); //No I18N
        return domain.isEmpty() ? name.replaceAll("^[\\\\@.]+|[\\\\@.]+$", "") : name; //No I18N
    }

    public static String getDuoUserName(Long userId) {
        return (String) value("Ptrx_UserDetails", "DUOUSERNAME", "USERID", userId);
    }

    public static String getPhoneFactorUserName(Long userId) {
        return (String) value("Ptrx_UserDetails", "PHONEFACTORUSERNAME", "USERID", userId);
    }

    public static String getUserRADIUSLoginName(Long userId) {
        return (String) value("Ptrx_UserDetails", "RADIUSUSERNAME", "USERID", userId);
    }

    /** The user's SecurID name, or the login name when none is set. */
    public static String getUserRSALoginName(String loginName) {
        Object name = value("Ptrx_UserDetails", "RSAUSERNAME", "USERID", PersistenceHandler.getUserId(loginName));
        return name != null && !name.toString().trim().isEmpty() ? name.toString() : loginName;
    }

    // ------------------------------------------------------------------ authenticator apps

    public static String getLastOTP(Long userId, String app) {
        return (String) value(TOTP_TABLES.get(app), "LASTOTP", "USERID", userId);
    }

    /** Whether the code is the one last used, also when written with other leading zeros. */
    public static boolean isLastOTP(Long userId, String password, String app) {
        String lastOTP = getLastOTP(userId, app);
        if (password.equals(lastOTP)) {
            return true;
        }
        try {
            return lastOTP != null && Long.parseLong(password) == Long.parseLong(lastOTP);
        }
        catch (NumberFormatException ex) {
            return false;
        }
    }

    /** Remembers the code just used, so that it is not accepted twice. */
    public static void updateLastOTP(Long userId, String otp, String app) {
        try {
            String table = TOTP_TABLES.get(app);
            save(table, eq(table, "USERID", userId), map("USERID", userId), map("LASTOTP", otp)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateLastOTP", e);
        }
    }

    private static void updateTotpStatus(String app, Long userId, boolean confirmed) {
        try {
            String table = TOTP_TABLES.get(app);
            save(table, eq(table, "USERID", userId), map("USERID", userId), map("TOTPSTATUS", confirmed)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while storing the TOTP status", e);
        }
    }

    public static void updateUserTotpStatus(Long userId, boolean confirmed) {
        updateTotpStatus("GAuth", userId, confirmed); //No I18N
    }

    public static void updateUserMSTotpStatus(Long userId, boolean confirmed) {
        updateTotpStatus("MSAuth", userId, confirmed); //No I18N
    }

    public static void updateUserOneAuthTotpStatus(Long userId, boolean confirmed) {
        updateTotpStatus("OneAuth", userId, confirmed); //No I18N
    }

    public static void updateUserOracleAuthTotpStatus(Long userId, boolean confirmed) {
        updateTotpStatus("OracleAuth", userId, confirmed); //No I18N
    }

    public static void updateUserOktaTotpStatus(Long userId, boolean confirmed) {
        updateTotpStatus("OktaAuth", userId, confirmed); //No I18N
    }

    private static void saveKey(String app, long userId, String secret, int keyLength, String algorithm, String keyLabel, boolean confirmed) {
        try {
            String table = TOTP_TABLES.get(app);
            save(table, eq(table, "USERID", userId), map("USERID", userId), map("SECRETKEY", PasstrixCryptoUtil.encrypt(secret), //No I18N
                    "KEYLENGTH", keyLength, "ALGORITHM", algorithm, "KEYLABEL", keyLabel, "TOTPSTATUS", confirmed)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while storing an authenticator key", e);
        }
    }

    public static void UpdateGoogleTwoFactorDetails(SecretKey key) {
        saveKey("GAuth", key.getUserId(), key.getSecret(), key.getKeyLength(), key.getAlgorithm(), key.getKeyLabel(), key.isTotpStatus()); //No I18N
    }

    public static void updateMicrosoftTwoFactorDetails(MicrosoftSecretKey key) {
        saveKey("MSAuth", key.getUserId(), key.getSecret(), key.getKeyLength(), key.getAlgorithm(), key.getKeyLabel(), key.isTotpStatus()); //No I18N
    }

    public static void updateOneAuthTwoFactorDetails(OneAuthSecretKey key) {
        saveKey("OneAuth", key.getUserId(), key.getSecret(), key.getKeyLength(), key.getAlgorithm(), key.getKeyLabel(), key.isTotpStatus()); //No I18N
    }

    public static void updateOracleAuthTwoFactorDetails(OracleAuthSecretKey key) {
        saveKey("OracleAuth", key.getUserId(), key.getSecret(), key.getKeyLength(), key.getAlgorithm(), key.getKeyLabel(), key.isTotpStatus()); //No I18N
    }

    public static void updateOktaVerifyTwoFactorDetails(OktaVerifySecretKey key) {
        saveKey("OktaAuth", key.getUserId(), key.getSecret(), key.getKeyLength(), key.getAlgorithm(), key.getKeyLabel(), key.isTotpStatus()); //No I18N
    }

    private static String getKey(String app, long userId) {
        return decrypt(value(TOTP_TABLES.get(app), "SECRETKEY", "USERID", userId));
    }

    public static String getMicrosoftKeyForUser(long userId) {
        return getKey("MSAuth", userId); //No I18N
    }

    public static String getOneAuthKeyForUser(long userId) {
        return getKey("OneAuth", userId); //No I18N
    }

    public static String getOracleAuthKeyForUser(long userId) {
        return getKey("OracleAuth", userId); //No I18N
    }

    public static String getOktaKeyForUser(long userId) {
        return getKey("OktaAuth", userId); //No I18N
    }

    /**
     * Checks the code ("totp") the signed-in user read from the authenticator app ("authType",
     * the one in use when absent) against the user's key, at the current time step or the one
     * before or after; a right code confirms the set-up. {"status": true|false, "message"}.
     */
    public static JSONObject verifyTotp(HttpServletRequest request) {
        JSONObject result = new JSONObject().put("status", false); //No I18N
        try {
            Long userId = PersistenceHandler.getUserId(request);
            String authName = request.getParameter("authType") != null ? request.getParameter("authType") : twoFactorAuthName(); //No I18N
            String app = TOTP_AUTH_NAMES.get(authName);
            String code = request.getParameter("totp"); //No I18N
            String secret = app != null && userId != null ? getKey(app, userId) : null;
            String algorithm = app != null ? (String) value(TOTP_TABLES.get(app), "ALGORITHM", "USERID", userId) : null;
            if (secret != null && code != null && TOTPGenerator.verifyTOTP(secret, algorithm != null ? algorithm : "HmacSHA1", 30, 6, code.trim(), 1)) { //No I18N
                updateTotpStatus(app, userId, true);
                return result.put("status", true).put("message", I18NUserUtil.getMsg("java.TwoFactorAuthUtils.Code_verified")); //No I18N
            }
            return result.put("message", I18NUserUtil.getMsg("java.TwoFactorAuthUtils.Code_not_valid")); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in verifyTotp", e);
            return result.put("message", I18NUserUtil.getMsg("java.TwoFactorAuthUtils.Code_not_valid")); //No I18N
        }
    }

    // ------------------------------------------------------------------ YubiKey

    public static String getYubiKeyIdForUser(Long userId) {
        return (String) value("Ptrx_YubiKeyAuthDetails", "YUBIKEYID", "USERID", userId);
    }

    public static String getYubiKeyIdForUser(long userId) {
        return getYubiKeyIdForUser(Long.valueOf(userId));
    }

    public static void setYubiKeyIdForUser(Long userId, String yubiKeyId) {
        try {
            save("Ptrx_YubiKeyAuthDetails", eq("Ptrx_YubiKeyAuthDetails", "USERID", userId), map("USERID", userId), map("YUBIKEYID", yubiKeyId)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in setYubiKeyIdForUser", e);
        }
    }

    /**
     * Asks the YubiKey validation server (the YUBIKEY_VALIDATION_URL setting, with the
     * YUBIKEY_CLIENT_ID) whether the one-time password is good, and returns the key's public id
     * (its first 12 characters) when it is; null otherwise or when no server is set.
     */
    public static String validateYubiKeyOTP(String otp) {
        String url = PMPUtils.getConfiguration("YUBIKEY_VALIDATION_URL"); //No I18N
        if (otp == null || !otp.matches("[cbdefghijklnrtuv]{32,48}") || url == null || url.trim().isEmpty()) { //No I18N
            return null;
        }
        try {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            String nonce = new java.math.BigInteger(1, bytes).toString(16);
            String clientId = PMPUtils.getConfiguration("YUBIKEY_CLIENT_ID"); //No I18N
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?id=" + URLEncoder.encode(clientId != null ? clientId : "", "UTF-8") + "&otp=" + otp + "&nonce=" + nonce).openConnection(); //No I18N
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            Properties reply = new Properties();
            try (InputStream in = connection.getInputStream()) {
                reply.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
            boolean ok = "OK".equals(reply.getProperty("status")) && otp.equals(reply.getProperty("otp")) && nonce.equals(reply.getProperty("nonce")); //No I18N
            return ok ? otp.substring(0, otp.length() - 32) : null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "YubiKey validation failed", e);
            return null;
        }
    }

    // ------------------------------------------------------------------ Duo, RADIUS, PhoneFactor

    /** INTEGRATIONKEY, SECRETKEY and APIHOSTNAME of the organization's Duo account. */
    public static Properties getDuoProperties() {
        Properties props = new Properties();
        Criteria criteria = MSPUtil.getIsMSP() ? eq("Ptrx_DuoSecurityDetails", "ORGANIZATIONID", MSPUtil.getOrgIdLongFromThreadLocal()) : null;
        Row row = firstRow("Ptrx_DuoSecurityDetails", criteria);
        if (row != null) {
            props.setProperty("INTEGRATIONKEY", String.valueOf(row.get("INTEGRATION_KEY"))); //No I18N
            props.setProperty("SECRETKEY", String.valueOf(decrypt(row.get("SECRET_KEY")))); //No I18N
            props.setProperty("APIHOSTNAME", String.valueOf(row.get("API_HOSTNAME"))); //No I18N
        }
        return props;
    }

    /** SERVERNAME, PORT, PROTOCOL, TIMEOUT and SERVERSECRET of the RADIUS server; null when not set up. */
    public static Properties getVascoProperties() {
        Row row = firstRow("Ptrx_VascoAuthDetails", null);
        if (row == null) {
            return null;
        }
        Properties props = new Properties();
        props.setProperty("SERVERNAME", String.valueOf(row.get("SERVER_NAME"))); //No I18N
        props.setProperty("PORT", String.valueOf(row.get("SERVER_PORT"))); //No I18N
        props.setProperty("PROTOCOL", String.valueOf(row.get("SERVER_PROTOCOL"))); //No I18N
        props.setProperty("TIMEOUT", String.valueOf(row.get("TIMEOUT"))); //No I18N
        props.setProperty("SERVERSECRET", String.valueOf(decrypt(row.get("SERVER_SECRET")))); //No I18N
        return props;
    }

    private static final String[] PHONEFACTOR_COLUMNS = {"PHONEFACTORAUTHMETHOD", "RESOURCEID", "ACCOUNTID", "RESOURCEURL", "LICENSENAME", "LICENSEFILE", "CERTNAME", "CERTFILE", "WEBSVCSDK_USERNAME", "WEBSVCSDK_PASSWORD", "PRIVATEKEYPASSWORD"}; //No I18N

    /**
     * The PhoneFactor set-up, by position: 0 method (SDK or AGENT), 1 resource id, 2 account
     * id, 3 web service URL, 4 license name, 5 license file, 6 certificate name, 7 certificate
     * file, 8 web service user, 9 its password, 10 private key password. Empty when not set up.
     */
    public static ArrayList getPhoneFactorAuthDetails() {
        ArrayList details = new ArrayList();
        Row row = firstRow("Ptrx_PhoneFactorAuth", null);
        if (row != null) {
            for (String column : PHONEFACTOR_COLUMNS) {
                details.add(column.endsWith("PASSWORD") ? decrypt(row.get(column)) : row.get(column));
            }
        }
        return details;
    }

    /** Stores the PhoneFactor set-up (see getPhoneFactorAuthDetails), the passwords encrypted. */
    public static void setPhoneFactorAuth(String method, String licenseName, String licenseFile, String certName, String certFile, String resourceId, String accountId, String resourceURL, String userName, String password, String privateKeyPassword) {
        try {
            DataObject dataObject = PersistenceHandler.getTable("Ptrx_PhoneFactorAuth");
            boolean exists = dataObject.containsTable("Ptrx_PhoneFactorAuth");
            Row row = exists ? dataObject.getFirstRow("Ptrx_PhoneFactorAuth") : new Row("Ptrx_PhoneFactorAuth");
            Object[] values = {method, resourceId != null ? Long.valueOf(resourceId) : null, accountId != null ? Long.valueOf(accountId) : null, resourceURL, licenseName, licenseFile, certName, certFile, userName,
                password != null ? PasstrixCryptoUtil.encrypt(password) : null, privateKeyPassword != null ? PasstrixCryptoUtil.encrypt(privateKeyPassword) : null};
            for (int i = 0; i < values.length; i++) {
                row.set(PHONEFACTOR_COLUMNS[i], values[i]);
            }
            if (exists) {
                dataObject.updateRow(row);
            } else {
                dataObject.addRow(row);
            }
            PersistenceHandler.update(dataObject);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in setPhoneFactorAuth", e);
        }
    }

    /** The licenses folder of the organization, where the PhoneFactor license and certificate are kept. */
    private static File licensesFolder() {
        File folder = new File(PasstrixliteUtil.getSystemProperty("server.dir"), "licenses"); //No I18N
        return MSPUtil.isMSPEnabled ? new File(folder, String.valueOf(MSPUtil.getOrgIdLongFromThreadLocal())) : folder;
    }

    /** The path of the stored PhoneFactor license file of this name; null when it is not there. */
    public static String getPhoneFactorLicense(String licenseFile) {
        File file = new File(licensesFolder(), new File(licenseFile).getName());
        return file.isFile() ? file.getPath() : null;
    }

    /** The path of the stored PhoneFactor certificate file of this name; null when it is not there. */
    public static String getPhoneFactorCert(String certFile) {
        File file = new File(licensesFolder(), new File(certFile).getName());
        return file.isFile() ? file.getPath() : null;
    }

    /**
     * The text the administrator set for a PhoneFactor call status code (the
     * PHONEFACTOR_CALL_RESULT_<code> setting), shown in place of the service's own; null when none.
     */
    public static String getPhoneFactorCallResult(int callStatus) {
        return PMPUtils.getConfiguration("PHONEFACTOR_CALL_RESULT_" + callStatus); //No I18N
    }
}
