/*
 * Reads and writes users' access settings and details, checks add and edit requests, and mails
 * users about changes to their accounts. The private helpers are shared throughout: eq builds
 * equality criteria, restKey picks the user's single REST API row, firstRow returns the first
 * matching row or null, and result shapes {status, message} answers. Every REST API setting is
 * written through saveRestRow, which updates that row or creates it, so callers never need to know
 * whether the user had settings before. The access checks build on one another: isOnlyNonRestUser
 * combines web access, the REST row, the CLI row and SDKUtil. Most methods log failures and answer
 * with a default (null, false, 0 or an empty map) instead of throwing.
 */
package com.adventnet.passtrix.user.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.user.UserDetails;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

import java.util.*;

/**
 * Users: web, REST API and CLI access, and their settings.
 *
 * Web access is Ptrx_UserDetails.WEBACCESSSTATUS (1 allowed). REST API access is the user's
 * Ptrx_ApiAuthKey row of scope PMP_REST_API: ADMINRESTAPISTATUS 1 enabled, 2 disabled after having
 * been enabled, 0 never enabled; the token (USERAUTHKEY, its hash), VALIDITY and the host check.
 */
public class UserUtil {

    private static final Logger LOGGER = Logger.getLogger(UserUtil.class.getName());

    /** The longest an authtoken may stay valid, in days. */
    private static final int MAX_TOKEN_VALIDITY_DAYS = 365;

    /** The super admin profiles: one sees every password, the other sees them masked. */
    public enum SUPERADMINPROPERTIES {
        /**
         * A profile created by addOrRemoveSuperAdminProfileFilters gets PROFILE_ID ordinal + 1, so
         * SHOW_ALL_PASSWORDS gets 1 and MASK_ALL_PASSWORDS gets 2. Reordering the constants
         * changes the ids of profiles created afterwards.
         */
        SHOW_ALL_PASSWORDS("SHOW_ALL_PASSWORDS"), //No I18N
        MASK_ALL_PASSWORDS("MASK_ALL_PASSWORDS"); //No I18N

        private final String profileName;

        SUPERADMINPROPERTIES(String profileName) {
            this.profileName = profileName;
        }

        public String getProfileName() {
            return profileName;
        }
    }

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
    }

    /**
     * The pair of USERID and SCOPE PMP_REST_API names one row; rows of the same user with other
     * scopes are never read or changed through it.
     */
    private static Criteria restKey(Long userId) {
        return eq("Ptrx_ApiAuthKey", "USERID", userId).and(eq("Ptrx_ApiAuthKey", "SCOPE", PMPAPIUtil.PMP_REST_API));
    }

    /**
     * Returns null both for no row and for a failed read, so callers cannot tell the two apart. Of
     * several matches, only the first is used.
     */
    private static Row firstRow(String table, Criteria criteria) {
        try {
            DataObject dataObject = PersistenceHandler.getObjects(table, criteria);
            return dataObject.containsTable(table) ? dataObject.getFirstRow(table) : null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading " + table, e);
            return null;
        }
    }

    private static JSONObject result(boolean status, String message) {
        // org.json drops a key put with null, so result(true, null) gives {"status":true} with no
        // message key.
        return new JSONObject().put("status", status).put("message", message); //No I18N
    }

    // ------------------------------------------------------------------ access

    /**
     * The user's REST API settings: RESTAPIACCESS, ISRESTAPIENABLED (the status number),
     * RESTAPIUSERSTATUS, HOSTCHECK, HOSTNAME, AUTHTOKENVALIDITY, TOKENVALIDITYDAYS,
     * INVALIDATEAUTHTOKEN, ALLOWADDRESFOROTHERUSERS, FIRSTTIMEAUTHTOKENCHANGE,
     * ISSTRICTLYRESTAPIUSER. Empty when the user never had REST API settings.
     */
    public static HashMap getRestAPIDetailsOfUser(Long userId) {
        // The map is empty when the user has no REST row, so get("RESTAPIACCESS") returns null
        // there; isOnlyNonRestUser guards against that with Boolean.TRUE.equals.
        HashMap details = new HashMap();
        Row row = firstRow("Ptrx_ApiAuthKey", restKey(userId));
        if (row != null) {
            Long status = row.getLong("ADMINRESTAPISTATUS");
            // Only status 1 grants access. A row with status 2 gives RESTAPIACCESS false and
            // ISRESTAPIENABLED 2; a null status gives false and 0.
            details.put("RESTAPIACCESS", status != null && status == 1L); //No I18N
            details.put("ISRESTAPIENABLED", status != null ? status : 0L); //No I18N
            details.put("RESTAPIUSERSTATUS", Boolean.TRUE.equals(row.getBoolean("USERRESTAPISTATUS"))); //No I18N
            details.put("HOSTCHECK", Boolean.TRUE.equals(row.getBoolean("ISHOSTCHECKENABLED"))); //No I18N
            details.put("HOSTNAME", row.get("DNSNAME")); //No I18N
            // -1 marks a validity that was not stored, the same value
            // regenerateRestApiUserAuthtoken stores when none is given.
            details.put("AUTHTOKENVALIDITY", row.get("VALIDITY") != null ? row.getLong("VALIDITY") : -1L); //No I18N
            details.put("TOKENVALIDITYDAYS", row.get("TOKENVALIDITYDAYS") != null ? row.getLong("TOKENVALIDITYDAYS") : -1L); //No I18N
            details.put("INVALIDATEAUTHTOKEN", Boolean.TRUE.equals(row.getBoolean("INVALIDATEAUTHTOKEN"))); //No I18N
            details.put("ALLOWADDRESFOROTHERUSERS", Boolean.TRUE.equals(row.getBoolean("ISOWNERNAMEENABLED"))); //No I18N
            details.put("FIRSTTIMEAUTHTOKENCHANGE", Boolean.TRUE.equals(row.getBoolean("FIRSTTIMEAUTHTOKENCHANGE"))); //No I18N
            details.put("ISSTRICTLYRESTAPIUSER", Boolean.TRUE.equals(row.getBoolean("ISSTRICTLYRESTAPIUSER"))); //No I18N
        }
        return details;
    }

    public static HashMap getRestAPIDetailsOfUser(long userId) {
        return getRestAPIDetailsOfUser(Long.valueOf(userId));
    }

    /** Ptrx_UserDetails.WEBACCESSSTATUS of the user; 0 when unknown. */
    public static Long getWebAccessStatus(Long userId) {
        // A null id, a missing row and a null column all give 0, so isWebAccessAllowed is false
        // for each of them.
        Row row = userId != null ? firstRow("Ptrx_UserDetails", eq("Ptrx_UserDetails", "USERID", userId)) : null;
        Long status = row != null ? row.getLong("WEBACCESSSTATUS") : null;
        return status != null ? status : 0L;
    }

    public static boolean isWebAccessAllowed(Long userId) {
        // The Long is unboxed, so only the value 1 allows access.
        return getWebAccessStatus(userId) == 1L;
    }

    public static boolean isWebAccessAllowed(long userId) {
        return isWebAccessAllowed(Long.valueOf(userId));
    }

    /** Whether the user is a command line (CLI) user (Ptrx_CLIUser.CLIUSER). */
    public static boolean isCliUser(Long userId) {
        // This table keys on USER_ID, not USERID as the other Ptrx tables here do.
        Row row = userId != null ? firstRow("Ptrx_CLIUser", eq("Ptrx_CLIUser", "USER_ID", userId)) : null;
        return row != null && Boolean.TRUE.equals(row.getBoolean("CLIUSER"));
    }

    /**
     * Whether the user reaches the vault only through a channel other than the web and the REST
     * API (the command line or the SDK): such an application user cannot ask for approvals.
     */
    public static boolean isOnlyNonRestUser(Long userId) {
        // Any web or REST access gives false without asking the CLI table or SDKUtil. Example: web
        // status 0, REST status 2 and a CLI row with CLIUSER true give true.
        if (userId == null || isWebAccessAllowed(userId) || Boolean.TRUE.equals(getRestAPIDetailsOfUser(userId).get("RESTAPIACCESS"))) {
            return false;
        }
        try {
            return isCliUser(userId) || SDKUtil.isSDKAccessEnabledByAdmin(userId);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in isOnlyNonRestUser", e);
            return false;
        }
    }

    public static boolean isOnlyNonRestUser(long userId) {
        return isOnlyNonRestUser(Long.valueOf(userId));
    }

    /** Whether the user can be managed through the REST API (not a command line or SDK only user). */
    public static boolean isOperationAllowedForNonRestUser(Long userId) {
        // isOnlyNonRestUser answers false when its lookups fail, so this method answers true in
        // that case.
        return !isOnlyNonRestUser(userId);
    }

    // ------------------------------------------------------------------ details

    /** The user's rows: AaaUser, AaaLogin, the contact rows, Ptrx_UserDetails, the login password (AaaPassword) and the REST API row. */
    public static DataObject getUserDetails(Long userId) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AaaUser"));
            // Because of the inner join on AaaLogin, a user without a login row yields no rows at
            // all. The left joins keep the user when contact, detail or password rows are missing.
            query.addJoin(new Join("AaaUser", "AaaLogin", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("AaaUser", "AaaUserContactInfo", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[] {"CONTACTINFO_ID"}, new String[] {"CONTACTINFO_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("AaaUser", "Ptrx_AaaContactInfo", new String[] {"USER_ID"}, new String[] {"USERID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("AaaUser", "Ptrx_UserDetails", new String[] {"USER_ID"}, new String[] {"USERID"}, Join.LEFT_JOIN));
            // The login password is reached from AaaLogin through AaaAccount and AaaAccPassword to
            // AaaPassword.
            query.addJoin(new Join("AaaLogin", "AaaAccount", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("AaaAccount", "AaaAccPassword", new String[] {"ACCOUNT_ID"}, new String[] {"ACCOUNT_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("AaaAccPassword", "AaaPassword", new String[] {"PASSWORD_ID"}, new String[] {"PASSWORD_ID"}, Join.LEFT_JOIN));
            // Every column of every joined table is selected, so the DataObject holds full rows
            // that editUser can change and write back.
            for (String table : new String[] {"AaaUser", "AaaLogin", "AaaUserContactInfo", "AaaContactInfo", "Ptrx_AaaContactInfo", "Ptrx_UserDetails", "AaaAccount", "AaaAccPassword", "AaaPassword"}) { //No I18N
                query.addSelectColumn(new Column(table, "*"));
            }
            query.setCriteria(eq("AaaUser", "USER_ID", userId));
            DataObject dataObject = PersistenceHandler.persistence.get(query);
            // The REST row comes from a separate read that is merged into the result. editUser
            // does not change it, so it is written back as it was read.
            dataObject.merge(PersistenceHandler.getObjects("Ptrx_ApiAuthKey", restKey(userId)));
            return dataObject;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getUserDetails", e);
            // Returns null on any failure; editUser, when called with that null, only logs the
            // failure it causes.
            return null;
        }
    }

    /**
     * Only the first row of the table is changed. When the DataObject has no row of that table,
     * nothing is created, so a user without contact info still has none after editUser.
     */
    private static void set(DataObject dataObject, String table, Map<String, Object> values) throws DataAccessException {
        if (dataObject.containsTable(table)) {
            Row row = dataObject.getFirstRow(table);
            row.setAll(values);
            dataObject.updateRow(row);
        }
    }

    /** Writes the changed user (see UserDetails) back to its rows, as read by getUserDetails. */
    public static void editUser(UserDetails user, DataObject userRows) {
        try {
            Map<String, Object> aaaUser = new HashMap<String, Object>();
            aaaUser.put("FIRST_NAME", user.getUserName());
            aaaUser.put("MIDDLE_NAME", user.getFirstName());
            aaaUser.put("LAST_NAME", user.getLastName());
            set(userRows, "AaaUser", aaaUser);
            Map<String, Object> contact = new HashMap<String, Object>();
            contact.put("EMAILID", user.getEmail());
            set(userRows, "AaaContactInfo", contact);
            Map<String, Object> phone = new HashMap<String, Object>();
            phone.put("SECONDARYEMAILID", user.getSecondaryEmailId());
            phone.put("LANDLINE_COUNTRYCODE", user.getLandlineCountryCode());
            phone.put("LANDLINE", user.getLandline());
            phone.put("EXTENSION", user.getLandlineExtension());
            phone.put("MOBILE_COUNTRYCODE", user.getMobileCountryCode());
            phone.put("MOBILE", user.getMobile());
            phone.put("PRIMARYCONTACT", user.getPrimaryContact());
            set(userRows, "Ptrx_AaaContactInfo", phone);
            Map<String, Object> details = new HashMap<String, Object>();
            details.put("DEPT", user.getDepartment());
            details.put("LOCATION", user.getLocation());
            details.put("WEBACCESSSTATUS", user.getWebAccess());
            details.put("RSAUSERNAME", user.getRsaUserName());
            details.put("RADIUSUSERNAME", user.getRadiusUserName());
            details.put("DUOUSERNAME", user.getDuoUserName());
            details.put("PHONEFACTORUSERNAME", user.getPhoneFactorUserName());
            set(userRows, "Ptrx_UserDetails", details);
            // A null policy leaves the rule of the login password as it is.
            if (user.getPasswordPolicyId() != null) {
                Map<String, Object> password = new HashMap<String, Object>();
                password.put("PASSWDRULE_ID", user.getPasswordPolicyId());
                set(userRows, "AaaPassword", password);
            }
            // All changed rows are written in one update. A failure anywhere is only logged, and
            // the caller gets no sign of it.
            PersistenceHandler.update(userRows);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in editUser", e);
        }
    }

    /**
     * The code of the language of this name (its Ptrx_LanguageMapping TRANSLATEDLANGUAGE, to the
     * LANGUAGECODE of Ptrx_SupportedLanguages); a code or an unknown name is returned as given.
     */
    public static String getLanguageCode(String language) {
        if (language == null) {
            return null;
        }
        // Finds the mapping by the trimmed name, then its LANGUAGEID in Ptrx_SupportedLanguages.
        // If either row is missing, the argument comes back unchanged and untrimmed.
        Row mapping = firstRow("Ptrx_LanguageMapping", new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), language.trim(), QueryConstants.EQUAL, false));
        Row supported = mapping != null ? firstRow("Ptrx_SupportedLanguages", eq("Ptrx_SupportedLanguages", "LANGUAGEID", mapping.get("LANGUAGEID"))) : null;
        return supported != null ? (String) supported.get("LANGUAGECODE") : language;
    }

    /** The id of the password policy of this name; null when there is none. */
    public static Long getPolicyId(String policyName) {
        // A null name and an unknown policy both give null.
        Row row = policyName != null ? firstRow("AaaPasswordRule", eq("AaaPasswordRule", "NAME", policyName)) : null;
        return row != null ? row.getLong("PASSWDRULE_ID") : null;
    }

    // ------------------------------------------------------------------ REST API and SDK access

    private static void saveRestRow(Long userId, Map<String, Object> values) throws DataAccessException {
        // The given values are written over the existing row, so columns not in the map keep their
        // stored values. A new row gets only USERID, SCOPE and the map.
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ApiAuthKey", restKey(userId));
        if (dataObject.containsTable("Ptrx_ApiAuthKey")) {
            Row row = dataObject.getFirstRow("Ptrx_ApiAuthKey");
            row.setAll(values);
            dataObject.updateRow(row);
        } else {
            Row row = new Row("Ptrx_ApiAuthKey");
            row.set("USERID", userId);
            row.set("SCOPE", PMPAPIUtil.PMP_REST_API);
            row.setAll(values);
            dataObject.addRow(row);
        }
        PersistenceHandler.update(dataObject);
    }

    /** Stores the REST API settings of the user the details are for, and audits the change. */
    public static void updateRestApiDetails(UserDetails user) {
        try {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("ADMINRESTAPISTATUS", user.getRestApiStatus());
            values.put("ISHOSTCHECKENABLED", user.getHostCheckEnabled());
            values.put("DNSNAME", user.getDnsName());
            values.put("VALIDITY", user.getAuthtokenValidity());
            values.put("TOKENVALIDITYDAYS", user.getTokenValidityDays());
            values.put("INVALIDATEAUTHTOKEN", user.getInvalidateAuthtoken());
            values.put("ISOWNERNAMEENABLED", user.getAllowAddResForOtherUsers());
            values.put("FIRSTTIMEAUTHTOKENCHANGE", user.getEnforceAuthtokenChange());
            values.put("ISSTRICTLYRESTAPIUSER", user.getStrictRestApiUserStatus());
            // The token is replaced only when a non-empty one is given, so an edit without a token
            // keeps the stored hash.
            if (user.getAuthtoken() != null && !user.getAuthtoken().isEmpty()) {
                values.put("USERAUTHKEY", user.getAuthtoken());
            }
            saveRestRow(user.getUserIdToOperate(), values);
            // The audit runs only after the row was saved; a failure in saving skips it.
            PersistenceHandler.userAudit(PMPUtils.getUserName(user.getUserIdToOperate()), user.getLoggedInUserName(), user.getIpAddress(), AuditConstants.userModified, I18NUserUtil.getMsg("java.EditUser.Rest_Api_User_Details_changed")); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateRestApiDetails", e);
        }
    }

    /** Stores the signed-in user's own REST API settings (token, its validity). Returns whether it was stored. */
    public static boolean updateUserSettings(UserDetails user) {
        try {
            Map<String, Object> values = new HashMap<String, Object>();
            // The user's own expiry comes from getExpiryTime, whereas the admin path in
            // updateRestApiDetails uses getAuthtokenValidity.
            values.put("VALIDITY", user.getExpiryTime());
            values.put("TOKENVALIDITYDAYS", user.getTokenValidityDays());
            values.put("USERRESTAPISTATUS", user.isUserRestApiStatus());
            if (user.getAuthtoken() != null && !user.getAuthtoken().isEmpty()) {
                values.put("USERAUTHKEY", user.getAuthtoken());
                // A new token clears both the forced-change flag and the invalidated flag, so it
                // can be used at once.
                values.put("FIRSTTIMEAUTHTOKENCHANGE", Boolean.FALSE);
                values.put("INVALIDATEAUTHTOKEN", Boolean.FALSE);
            }
            // Writes the signed-in user's row, not the row of getUserIdToOperate.
            saveRestRow(user.getLoggedInUserId(), values);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateUserSettings", e);
            return false;
        }
    }

    /** Makes the token of USERIDTOOPERATE unusable until a new one is made. Returns whether it was done. */
    public static boolean invalidateAuthtoken(JSONObject requestParams) {
        // A missing USERIDTOOPERATE gives 0. A user with no REST row is refused here rather than
        // given a row.
        long userId = requestParams.optLong("USERIDTOOPERATE"); //No I18N
        if (firstRow("Ptrx_ApiAuthKey", restKey(userId)) == null) {
            return false;
        }
        try {
            // Only the flag changes; the token stays stored until it is regenerated.
            saveRestRow(userId, Collections.<String, Object>singletonMap("INVALIDATEAUTHTOKEN", Boolean.TRUE)); //No I18N
            PersistenceHandler.userAudit(PMPUtils.getUserName(userId), requestParams.optString("LOGGEDINUSERNAME"), requestParams.optString("IPADDRESS"), AuditConstants.userModified, I18NUserUtil.getMsg("java.Users_API_User_Authtoken_Invalidated_Successfully")); //No I18N
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in invalidateAuthtoken", e);
            return false;
        }
    }

    /** Stores the new token (hashed) of USERIDTOOPERATE with AUTHTOKENVALIDITY, TOKENVALIDITYDAYS and the flags given. */
    public static void regenerateRestApiUserAuthtoken(JSONObject detail) {
        try {
            Map<String, Object> values = new HashMap<String, Object>();
            // getString and getLong throw when USERAUTHTOKEN or USERIDTOOPERATE is missing, which
            // skips both the save and the audit. The optional values default to -1 and false.
            values.put("USERAUTHKEY", detail.getString("USERAUTHTOKEN")); //No I18N
            values.put("VALIDITY", detail.optLong("AUTHTOKENVALIDITY", -1L)); //No I18N
            values.put("TOKENVALIDITYDAYS", detail.optLong("TOKENVALIDITYDAYS", -1L)); //No I18N
            values.put("FIRSTTIMEAUTHTOKENCHANGE", detail.optBoolean("FIRSTTIMEAUTHTOKENCHANGE")); //No I18N
            values.put("INVALIDATEAUTHTOKEN", detail.optBoolean("INVALIDATEAUTHTOKEN")); //No I18N
            long userId = detail.getLong("USERIDTOOPERATE"); //No I18N
            saveRestRow(userId, values);
            PersistenceHandler.userAudit(PMPUtils.getUserName(userId), detail.optString("LOGGEDINUSERNAME"), detail.optString("IPADDRESS"), AuditConstants.userModified, I18NUserUtil.getMsg("java.PMPAPI.RegenerateAuthtoken_Success")); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in regenerateRestApiUserAuthtoken", e);
        }
    }

    /** Enables (status 1) or disables (status 2) the REST API access of the users, auditing each. */
    public static void updateApiAccessStatus(HashSet<String> userIds, boolean enable, JSONObject requestParams) {
        // Each user is handled on its own: an id that is not a number, or a failed save, is logged
        // and the loop goes on.
        for (String id : userIds) {
            try {
                Long userId = Long.valueOf(id);
                // Disabling stores 2, not 0, so the row keeps the mark of having been enabled. A
                // user with no REST row gets one created.
                saveRestRow(userId, Collections.<String, Object>singletonMap("ADMINRESTAPISTATUS", enable ? 1L : 2L)); //No I18N
                PersistenceHandler.userAudit(PMPUtils.getUserName(userId), requestParams.optString("LOGGEDINUSERNAME"), requestParams.optString("IPADDRESS"), AuditConstants.userModified, //No I18N
                        I18NUserUtil.getMsg(enable ? "java.EnableApiAccess.Enable_Api_Access_Success" : "java.DisableApiAccess.Disable_Api_Access_Success")); //No I18N
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while changing the REST API access of user " + id, e);
            }
        }
    }

    /** Enables or disables the SDK access of the users, by an administrator, auditing each. */
    public static void updateSdkAccess(HashSet<String> userIds, boolean enable, JSONObject requestParams) {
        for (String id : userIds) {
            try {
                long userId = Long.parseLong(id);
                SDKUtil.updateSDKUserStatus(userId, enable, true, false);
                PersistenceHandler.userAudit(PMPUtils.getUserName(userId), requestParams.optString("LOGGEDINUSERNAME"), requestParams.optString("IPADDRESS"), AuditConstants.userModified, //No I18N
                        I18NUserUtil.getMsg(enable ? "java.admin.sdk.sdkAccessEnabledSuccessfully" : "java.admin.sdk.sdkAccessDisabledSuccessfully")); //No I18N
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while changing the SDK access of user " + id, e);
            }
        }
    }

    // ------------------------------------------------------------------ super admins

    /**
     * Makes the user (USERIDTOEDIT) a super admin with SUPERADMINPROFILEID, or takes it away.
     * {STATUS, MESSAGE}; refused when the role (roleId) cannot be a super admin.
     */
    public static JSONObject updateSuperAdminStatus(Boolean isSuperAdmin, Long roleId, JSONObject requestParams) {
        JSONObject response = new JSONObject();
        long userId = requestParams.optLong("USERIDTOEDIT"); //No I18N
        // The role is checked only when making a user a super admin; taking super admin away
        // always goes ahead.
        if (Boolean.TRUE.equals(isSuperAdmin) && !PMPRoleUtil.doesRoleContainSuperAdminFeatureGivenPtrxRoleId(roleId)) {
            return response.put("STATUS", false).put("MESSAGE", I18NUserUtil.getMsg("java.UserUtil.Role_cannot_be_super_admin")); //No I18N
        }
        // Exceptions from addSuperAdmin are not caught here and reach the caller. A failed audit
        // after it does not change the answer.
        ResourceUtils.addSuperAdmin(userId, Boolean.TRUE.equals(isSuperAdmin), requestParams.optLong("SUPERADMINPROFILEID")); //No I18N
        try {
            PersistenceHandler.userAudit(PMPUtils.getUserName(userId), requestParams.optString("LOGGEDINUSERNAME"), requestParams.optString("IPADDRESS"), AuditConstants.superAdminSettingChanged, //No I18N
                    I18NUserUtil.getMsg(Boolean.TRUE.equals(isSuperAdmin) ? "java.UserUtil.Super_admin_enabled" : "java.UserUtil.Super_admin_disabled")); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while auditing the super admin change", e);
        }
        return response.put("STATUS", true).put("MESSAGE", I18NUserUtil.getMsg(Boolean.TRUE.equals(isSuperAdmin) ? "java.UserUtil.Super_admin_enabled" : "java.UserUtil.Super_admin_disabled")); //No I18N
    }

    /**
     * At start: both super admin profiles exist (Ptrx_SuperAdminProperties), and while masking
     * (the mask.all.superadmin.passwords property) is off every super admin sees all passwords.
     */
    public static void addOrRemoveSuperAdminProfileFilters() {
        try {
            // The whole table is read so that missing profiles can be added and written in one
            // update.
            DataObject profiles = PersistenceHandler.getTable("Ptrx_SuperAdminProperties");
            for (SUPERADMINPROPERTIES profile : SUPERADMINPROPERTIES.values()) {
                // Profiles are looked up by name, so existing rows are never duplicated or
                // renumbered.
                if (ResourceUtils.getSuperAdminProfileIdFromProfileName(profile.getProfileName()) == null) {
                    Row row = new Row("Ptrx_SuperAdminProperties");
                    row.set("PROFILE_ID", (long) profile.ordinal() + 1);
                    row.set("PROFILE_KEY", profile.getProfileName());
                    profiles.addRow(row);
                }
            }
            PersistenceHandler.update(profiles);
            // Any value other than "true", in any case, counts as off. With masking on, super
            // admins keep whatever profile they already have.
            if (!"true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("mask.all.superadmin.passwords", "false"))) { //No I18N
                com.adventnet.ds.query.UpdateQuery query = new com.adventnet.ds.query.UpdateQueryImpl("Ptrx_SuperAdmin");
                // The id is looked up after the insert above, so a profile created just now is
                // found.
                query.setUpdateColumn("PROFILE_ID", ResourceUtils.getSuperAdminProfileIdFromProfileName(SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName()));
                query.setCriteria(eq("Ptrx_SuperAdmin", "ISSUPERADMIN", Boolean.TRUE));
                PersistenceHandler.persistence.update(query);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in addOrRemoveSuperAdminProfileFilters", e);
        }
    }

    // ------------------------------------------------------------------ checks of the add and edit requests

    private static final String USER_NAME_PATTERN = "[\\p{L}\\p{N}._@\\\\$\\- ]{1,100}"; //No I18N
    private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+"; //No I18N

    /** A new user needs a free, well-formed USERNAME and a well-formed EMAIL. {status, message}. */
    public static JSONObject validateAddUserData(JSONObject requestParams) {
        // A missing USERNAME becomes "" and fails. The pattern allows 1 to 100 letters, digits,
        // '.', '_', '@', '\', '$', '-' and spaces, so "j.doe" passes and "j#doe" fails.
        String userName = requestParams.optString("USERNAME").trim(); //No I18N
        if (userName.isEmpty() || !userName.matches(USER_NAME_PATTERN)) {
            return result(false, I18NUserUtil.getMsg("java.UserUtil.Enter_valid_user_name")); //No I18N
        }
        try {
            // A failed lookup is answered like an invalid name, so the add does not go on.
            if (PersistenceHandler.isUserExists(userName)) {
                return result(false, I18NUserUtil.getMsg("java.AddUserAction.User_already_exists")); //No I18N
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while looking up user " + userName, e);
            return result(false, I18NUserUtil.getMsg("java.UserUtil.Enter_valid_user_name")); //No I18N
        }
        // The email is required when adding: a missing EMAIL becomes "" and fails the pattern.
        return validateEmail(requestParams.optString("EMAIL").trim()); //No I18N
    }

    /** An edit needs an existing USERIDTOEDIT and, when given, a well-formed EMAIL. {status, message}. */
    public static JSONObject validateEditUserData(JSONObject requestParams) {
        // A missing USERIDTOEDIT becomes 0 and is looked up like any other id.
        Long userId = requestParams.optLong("USERIDTOEDIT"); //No I18N
        if (firstRow("AaaUser", eq("AaaUser", "USER_ID", userId)) == null) {
            return result(false, I18NUserUtil.getMsg("java.Office365PasswordReset.UserNot_found")); //No I18N
        }
        // EMAIL is checked only when the key is present; a key that is present but empty fails.
        return requestParams.has("EMAIL") ? validateEmail(requestParams.optString("EMAIL").trim()) : result(true, null); //No I18N
    }

    private static JSONObject validateEmail(String email) {
        return email.matches(EMAIL_PATTERN) ? result(true, null) : result(false, I18NUserUtil.getMsg("java.scim.api.invalid_email")); //No I18N
    }

    /**
     * A token validity date (yyyy-MM-dd) must be after today and at most a year away.
     * {status, message, statusCode, VALIDITY (local midnight of the date in milliseconds)}; a
     * missing date is valid with VALIDITY -1.
     */
    public static JSONObject validateAuthtokenValidity(String date) {
        if (date == null || date.trim().isEmpty()) {
            // statusCode 20000 marks an accepted value and 40023 a rejected one, here and below.
            return result(true, null).put("VALIDITY", -1L).put("statusCode", 20000); //No I18N
        }
        try {
            LocalDate validity = LocalDate.parse(date.trim());
            // Tomorrow passes, today fails, today plus 365 days passes and today plus 366 days
            // fails. Both ends use the JVM's clock and time zone.
            if (!validity.isAfter(LocalDate.now()) || validity.isAfter(LocalDate.now().plusDays(MAX_TOKEN_VALIDITY_DAYS))) {
                return result(false, I18NUserUtil.getMsg("java.User.Authtoken_validity_Range_Message", MAX_TOKEN_VALIDITY_DAYS)).put("statusCode", 40023); //No I18N
            }
            // java.sql.Date.valueOf gives local midnight of the date in the JVM's default time
            // zone.
            return result(true, null).put("VALIDITY", java.sql.Date.valueOf(validity).getTime()).put("statusCode", 20000); //No I18N
        } catch (DateTimeParseException e) {
            // Any text not in the ISO yyyy-MM-dd form ends up here, with the same status code as
            // an out-of-range date.
            return result(false, I18NUserUtil.getMsg("java.Users.ValidityNotSetOrExpired")).put("statusCode", 40023); //No I18N
        }
    }

    /** With the host check on, the host names (comma separated) must be given and well-formed. {status, message}. */
    public static JSONObject validateUserHostName(Boolean hostCheck, String hostNames) {
        // With the host check off, the names are not looked at at all.
        if (!Boolean.TRUE.equals(hostCheck)) {
            return result(true, null);
        }
        if (hostNames == null || hostNames.trim().isEmpty()) {
            return result(false, I18NUserUtil.getMsg("java.UserUtil.Enter_host_name")); //No I18N
        }
        for (String host : hostNames.split(",")) {
            // Each entry must start with a letter or digit and end with one or with '*', with
            // letters, digits, '-', '.', ':' and '*' between. "db01.example.local" and "10.0.0.*"
            // pass; "*.local", "host-" and the empty entry of "a,,b" fail.
            if (!host.trim().matches("[A-Za-z0-9]([A-Za-z0-9\\-.:*]*[A-Za-z0-9*])?")) { //No I18N
                return result(false, I18NUserUtil.getMsg("java.UserUtil.Invalid_host_name", host.trim())); //No I18N
            }
        }
        return result(true, null);
    }

    /**
     * Whether the signed-in user (LOGGEDINUSERID) may make this user: a REST API only user
     * (strictly, or without web access) needs the API user feature, any other user the user
     * feature. {status, message}.
     */
    public static JSONObject validateUserParamsBasedOnRole(JSONObject requestParams, String userFeature, String apiUserFeature, boolean isStrictRestApiUser) {
        // An absent WEBACCESS does not make the user API-only; only an explicit false does, or the
        // strict flag from either the argument or the request.
        boolean apiUserOnly = isStrictRestApiUser || requestParams.optBoolean("ISSTRICTLYRESTAPIUSER") || (requestParams.has("WEBACCESS") && !requestParams.optBoolean("WEBACCESS")); //No I18N
        String feature = apiUserOnly ? apiUserFeature : userFeature;
        // The check runs on the roles of the signed-in user, through the role name of the chosen
        // feature.
        boolean allowed = PMPUserUtil.isUserWithFeatureRole(requestParams.optLong("LOGGEDINUSERID"), Roles.FeatureRole.get(feature).roleName); //No I18N
        return result(allowed, allowed ? null : I18NUserUtil.getMsg("java.UserUtil.Not_allowed_to_manage_such_users")); //No I18N
    }

    /** Null when the user may move from the old role to the new one; otherwise why not (a super admin needs a role that may be one). */
    public static String isChangeRoleAllowed(JSONObject requestParams, Long oldRoleId, Long newRoleId) {
        // Only the exact text "true" in SUPERADMIN triggers the check.
        if ("true".equals(requestParams.optString("SUPERADMIN")) && !PMPRoleUtil.doesRoleContainSuperAdminFeatureGivenPtrxRoleId(newRoleId)) { //No I18N
            return I18NUserUtil.getMsg("java.UserUtil.Role_cannot_be_super_admin"); //No I18N
        }
        return null;
    }

    /** Refuses (with an exception) a request whose parameters carry markup or script. */
    public static void validateXSSInput(HttpServletRequest request) {
        for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
            for (String value : parameter.getValue()) {
                // The match ignores case and spans line breaks, so "<SCRIPT", "JavaScript:" or
                // "onclick =" anywhere in a value rejects the request. Any word starting with "on"
                // and followed by "=" matches, for example "onload=".
                if (value != null && value.matches("(?is).*(<\\s*/?\\s*script|<\\s*iframe|javascript\\s*:|on\\w+\\s*=).*")) { //No I18N
                    // The first harmful value stops the check. SecurityException is unchecked, so
                    // callers need not declare it.
                    throw new SecurityException("Harmful content in parameter " + parameter.getKey()); //No I18N
                }
            }
        }
    }

    // ------------------------------------------------------------------ mail

    /**
     * Mails the user what changed in the account: web access (1 enabled, 2 enabled again, 3
     * disabled), REST API and SDK access (the same), the role, the super admin change, and what
     * the mail content carries (password, authToken, isTwoFactorEnabled).
     */
    public static void sendUserMail(Long userId, String auditName, String email, Object password, Long webAccess, Long restAccess, Long sdkAccess, JSONObject content,
            boolean isRoleChanged, String oldRole, String newRole, String superAdminMessage) {
        // Without an address, nothing is built or sent.
        if (email == null || email.trim().isEmpty()) {
            return;
        }
        StringBuilder message = new StringBuilder(I18NUserUtil.getMsg("java.UserUtil.Mail_greeting", auditName)); //No I18N
        String[] kinds = {"Web", "REST_API", "SDK"}; //No I18N
        Long[] changes = {webAccess, restAccess, sdkAccess};
        for (int i = 0; i < kinds.length; i++) {
            // Codes 1 and 2 give the enabled message and 3 the disabled one, under a key such as
            // java.UserUtil.REST_API_access_disabled. Null and any other code add nothing.
            if (changes[i] != null && changes[i] >= 1 && changes[i] <= 3) {
                message.append("<br><br>").append(I18NUserUtil.getMsg("java.UserUtil." + kinds[i] + "_access_" + (changes[i] == 3 ? "disabled" : "enabled"))); //No I18N
            }
        }
        if (isRoleChanged) {
            message.append("<br><br>").append(I18NUserUtil.getMsg("java.UserUtil.Role_changed", oldRole, newRole)); //No I18N
        }
        if (superAdminMessage != null && !superAdminMessage.isEmpty()) {
            message.append("<br><br>").append(superAdminMessage); //No I18N
        }
        // An explicit password takes precedence over the one in content.
        Object newPassword = password != null ? password : content != null ? content.opt("password") : null; //No I18N
        if (newPassword != null) {
            message.append("<br><br>").append(I18NUserUtil.getMsg("java.UserUtil.Your_password", newPassword)); //No I18N
        }
        if (content != null && content.has("authToken")) { //No I18N
            message.append("<br><br>").append(I18NUserUtil.getMsg("java.UserUtil.Your_authtoken", content.get("authToken"))); //No I18N
        }
        if (content != null && content.optBoolean("isTwoFactorEnabled")) { //No I18N
            message.append("<br><br>").append(com.adventnet.passtrix.TwoFactorAuthUtils.twoFactorEnabledMailMessage(userId)); //No I18N
        }
        try {
            // The body is sent as HTML, which the <br> separators rely on; a failure to send is
            // only logged.
            ClientUtil.sendMail(new String[] {email}, I18NUserUtil.getMsg("java.UserUtil.Account_changed_subject"), message.toString(), null, "text/html;charset=UTF-8", false); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Could not mail user " + userId, e);
        }
    }
}
