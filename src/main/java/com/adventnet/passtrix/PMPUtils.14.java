package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.cache.CacheRepository;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for per-user settings (skin, accessibility, default tab), the organization default skin,
 * cache clearing and string building. Every user-setting lookup is scoped to the organization id
 * bound to the current thread.
 */
public class PMPUtils {

    private static Logger log = Logger.getLogger(PMPUtils.class.getName());

    /**
     * To get user property of particular user
     *
     * @param userId
     * @return JSONObject of user property
     * @throws Exception
     */
    public static JSONObject getUserPersonalizeProperty(Long userId) throws Exception {
        Row r = null;
        DataObject dObj = null;
        Long organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
        // getDefaultSkin never returns null or an empty string, so skinJson always holds parseable
        // text even when no row below matches.
        String skinJson = getDefaultSkin(organizationID);
        Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
        Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPUSERSKIN", 0);
        Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
        criteria1 = criteria1.and(criteria2).and(criteria3);
        dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
        if (dObj.containsTable("Ptrx_UserConfiguration")) {
            r = dObj.getFirstRow("Ptrx_UserConfiguration");
            skinJson = (String) r.get("CONFVALUE");
        } else {
            Criteria cr4 = new Criteria(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONID"), organizationID, 0);
            dObj = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", cr4);
            if (dObj.containsTable("Ptrx_OrganizationDetails")) {
                r = dObj.getFirstRow("Ptrx_OrganizationDetails");
                String orgSkinJson = (String) r.get("ORGDEFAULTSKIN");
                // A null column keeps the default already loaded, so a null is never parsed.
                if (orgSkinJson != null) {
                    skinJson = orgSkinJson;
                }
            }
        }
        JSONObject obj = new JSONObject(skinJson);
        return obj;
    }
    /**
     * Checks whether an accessibility setting is enabled and so has to be kept
     *
     * @param key -accessibility keys
     * @param value -accessibility values
     * @return boolean whether the setting has to be kept
     */
    private static Boolean needtoUpdateAccessibility(String key, Object value) {
        switch (key) {
            case "field-asterisk":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "field-redborder":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "underline-links":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "strikeout-buttons":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "outline_Guide_enabled":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "voiceover_enabled":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "high_contrast":
                // toString lets this key accept any JSON type, unlike the casts used for the other
                // keys.
                if ("default".equals(value.toString())) {
                    return false;
                }
                break;
            case "large_clickables":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "large_font_added":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "custom_cursor":
                if ((Integer) value == 0) {
                    return false;
                }
                break;
            case "font_spacing":
                if ((Integer) value == 0) {
                    return false;
                }
                break;
            case "focus-mask-switch":
                if (!(Boolean) value) {
                    return false;
                }
                break;
        }
        return true;
    }
    /**
     * Check whether the user has enabled accessibility property
     *
     * @param userId
     * @return Boolean whether accessibility property is enabled
     * @throws Exception
     */
    public static Boolean isUserEnabledAccessibility(Long userId) throws Exception {
        String accessibString = PMPUtils.getUserAccessibility(userId);
        if ("".equals(accessibString.trim()) || "{}".equals(accessibString.trim())) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * To get particular user accessibility
     *
     * @param userId
     * @return String of user accessibility
     * @throws Exception
     */
    public static String getUserAccessibility(Long userId) throws Exception {
        String accessibility = "";
        try {
            if (userId != null) {
                String userRole = PMPUserUtil.getUserRole(userId);
                if ("Password User".equalsIgnoreCase(userRole) || "Connection User".equalsIgnoreCase(userRole)) {
                    Long organizationID = null;
                    organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                    Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
                    Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPUSERACCESSIBILITY", 0);
                    Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
                    criteria1 = criteria1.and(criteria2).and(criteria3);
                    DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
                    if (dObj.containsTable("Ptrx_UserConfiguration")) {
                        Row row = dObj.getFirstRow("Ptrx_UserConfiguration");
                        accessibility = (String) row.get("CONFVALUE");
                    }
                } else {
                    log.log(Level.INFO, "Invalid User");
                }
            } else {
                log.log(Level.INFO, "Invalid User");
            }
            return accessibility;
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
            return accessibility;
        }
    }
    /**
     * To reset user accessibility
     *
     * @param userId
     * @return String whether reset is success or failed
     */
    public static String resetUserAccessibility(Long userId) {
        try {
            Long organizationID = null;
            organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
            Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPUSERACCESSIBILITY", 0);
            Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
            criteria1 = criteria1.and(criteria2).and(criteria3);
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
            if (dObj.containsTable("Ptrx_UserConfiguration")) {
                dObj.deleteRows("Ptrx_UserConfiguration", criteria1);
                PersistenceHandler.persistence.update(dObj);
            }
            return "SUCCESS";
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
            return "FAILED";
        }
    }
    /**
     * To set user accessibility
     *
     * @param userId
     * @param accessibility -accessibility json
     * @return String whether accessibility update is success or failed
     */
    public static String setUserAccessibility(Long userId, String accessibility) {
        try {
            String userRole = PMPUserUtil.getUserRole(userId);
            if ("Password User".equalsIgnoreCase(userRole) || "Connection User".equalsIgnoreCase(userRole)) {
                Long organizationID = null;
                organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                // Parsing here makes malformed JSON fail before anything is written, including the
                // night-mode change below.
                JSONObject jobj = new JSONObject(accessibility);
                // Night mode is switched off whenever high_contrast is sent, whatever its value.
                // This is a separate write with its own audit entry, so it stays in place even if
                // the accessibility write below fails.
                if (jobj.has("high_contrast")) {
                    setUserPersonalizeProperty(userId, "nightmode", "false");
                }
                Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
                Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPUSERACCESSIBILITY", 0);
                Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
                criteria1 = criteria1.and(criteria2).and(criteria3);
                DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
                if (dObj.containsTable("Ptrx_UserConfiguration")) {
                    Row row = dObj.getFirstRow("Ptrx_UserConfiguration");
                    String oldAccessibility = (String) row.get("CONFVALUE");
                    JSONObject oldAccessObj = new JSONObject();
                    JSONObject newAccessObj = new JSONObject();
                    try {
                        oldAccessObj = new JSONObject(oldAccessibility);
                        newAccessObj = new JSONObject(accessibility);
                    } catch (JSONException err) {
                        log.log(Level.SEVERE, err.toString());
                    }
                    // Keys absent from the request keep their old value. Keys at their off value
                    // are removed rather than stored as false or 0.
                    for (Iterator<String> keys = newAccessObj.keys(); keys.hasNext();) {
                        String key = keys.next();
                        Object value = newAccessObj.get(key);
                        if (needtoUpdateAccessibility(key, value)) {
                            oldAccessObj.put(key, value);
                        } else {
                            oldAccessObj.remove(key);
                        }
                    }
                    row.set("CONFVALUE", oldAccessObj.toString());
                    dObj.updateRow(row);
                    PersistenceHandler.update(dObj);
                    return "SUCCESS";
                } else {
                    // The first save stores the request unmerged and unpruned, so off values sent
                    // here remain in the stored JSON until a later merge removes them.
                    Row row = new Row("Ptrx_UserConfiguration");
                    row.set("USERID", userId);
                    row.set("CONFKEY", "PMPUSERACCESSIBILITY");
                    row.set("CONFVALUE", accessibility);
                    row.set("ORGANIZATIONID", organizationID);
                    dObj.addRow(row);
                    PersistenceHandler.update(dObj);
                    return "SUCCESS";
                }
            } else {
                log.log(Level.INFO, "Invalid User");
                return "FAILED";
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            return "FAILED";
        }
    }
    //To update property of particular user
    public static JSONObject setUserPersonalizeProperty(Long userId, String property, String value) throws Exception {
        String user;
        String ipAddress;
        String loginUser;
        Long organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
        Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
        Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPUSERSKIN", 0);
        Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
        criteria1 = criteria1.and(criteria2).and(criteria3);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
        String skinJson = getDefaultSkin(Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
        Row row = null;
        if (dObj.containsTable("Ptrx_UserConfiguration")) {
            row = dObj.getFirstRow("Ptrx_UserConfiguration");
            skinJson = row.getString("CONFVALUE");
        }
        JSONObject obj = new JSONObject(skinJson);
        obj.put(property, value);
        // Turning night mode on forces the dark theme. Turning it off leaves the theme as it was.
        if ("nightmode".equals(property) && "true".equals(value)) {
            obj.put("theme", "dark");
        }
        String updatedSkin = obj.toString();
        if (row != null) {
            row.set("CONFVALUE", updatedSkin);
            dObj.updateRow(row);
        } else {
            row = new Row("Ptrx_UserConfiguration");
            row.set("USERID", userId);
            row.set("CONFKEY", "PMPUSERSKIN");
            row.set("CONFVALUE", updatedSkin);
            row.set("ORGANIZATIONID", organizationID);
            dObj.addRow(row);
        }
        PersistenceHandler.update(dObj);
        user = PMPUtils.getUserAuditName(userId);
        ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        loginUser = PasstrixliteUtil.getLoginName();
        PersistenceHandler.userAudit(user, loginUser, ipAddress, AuditConstants.personalsettingchanged, I18NUtil.getMsg("java.PMPUtils.Skin_Theme_Changed"));
        return new JSONObject().put("isSuccess", true);
    }

    /**
     * To get i18 key for tab name
     *
     * @param tabName
     * @return key for tab name
     */
    public static String getI18NKeyForTabName(String tabName) {
        switch (tabName) {
            case "PersonalTabView":
                return "java.PassTrixFilter.Personal";
            case "admin":
                return "pmp.vct.Admin";
            case "PassTrixQuickView":
                return "mc.tutorial.Dashboard";
            case "PasswordFullView":
                return ".index.Resources";
            case "AutoLogonFullView":
                return "pmp.vct.Connections";
            case "AuditQuickView":
                return ".index.Audit";
            case "ReportQuickView":
                return "pmp.acd.Reports";
            case "ConnectionView":
                return "pmp.vct.Connections";
            case "UserQuickView":
                return "pmp.vct.User";
            case "Groups":
                return ".index.Groups";
            case "MostVisited":
                return "java.general.tab.MostVisited";
            default:
                return null;
        }
    }
    //To set default skin
    public static String setDefaultSkin(Long userId, String orgId, String skin) {
        try {
            Criteria cr1 = new Criteria(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONID"), orgId, 0);
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", cr1);
            if (!dObj.containsTable("Ptrx_OrganizationDetails")) {
                return "SUCCESS";
            }
            JSONObject skinJson = new JSONObject(skin);
            // nightmode is added as false when absent, so the stored skin always carries that key.
            if(!skinJson.has("nightmode")){
                skinJson.put("nightmode",false);
            }
            Row r = dObj.getFirstRow("Ptrx_OrganizationDetails");
            String oldSkin = (String) r.get("ORGDEFAULTSKIN");
            // The comparison uses the caller's raw string. An identical string skips both the
            // write and the audit entry.
            if (oldSkin == null || !oldSkin.equals(skin)) {
                r.set("ORGDEFAULTSKIN", skinJson);
                dObj.updateRow(r);
                PersistenceHandler.persistence.update(dObj);
                String user;
                String ipAddress;
                String loginUser;
                user = PMPUtils.getUserAuditName(userId);
                ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                loginUser = PasstrixliteUtil.getLoginName();
                PersistenceHandler.userAudit(user, loginUser, ipAddress, AuditConstants.rebrand, I18NUtil.getMsg("java.PMPUtils.Skin_Changed"));
                return "SUCCESS";
            } else {
                return "SUCCESS";
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception in setDefaultSkin : " + ex.getMessage());
            return "FAILED";
        }
    }
    //to get default skin
    public static String getDefaultSkin(Long orgId) {
        String skin = "{\"skin\" : \"pmp_ltblue\",\"theme\":\"dark\",\"nightmode\":\"false\"}";
        try {
            if (orgId != null) {
                Criteria cr1 = new Criteria(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONID"), orgId, 0);
                DataObject dObj = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", cr1);
                if (dObj.containsTable("Ptrx_OrganizationDetails")) {
                    Row r = dObj.getFirstRow("Ptrx_OrganizationDetails");
                    skin = (String) r.get("ORGDEFAULTSKIN");
                }
                if (skin.isEmpty()) {
                    skin = "{\"skin\" : \"pmp_ltblue\",\"theme\":\"dark\",\"nightmode\":\"false\"}";
                }
            }
            return skin;
        } catch (Exception ex) {
            return "{\"skin\" : \"pmp_ltblue\",\"theme\":\"dark\",\"nightmode\":\"false\"}";
        }
    }

    /**
     * Saves the user's own choice. The three-argument form also takes other keys such as
     * PMPDEFAULTTABBYADMIN, which getDefaultView reads.
     */
    public static boolean setDefaultView(Long userId, String defaultView) {
        return setDefaultView(userId, defaultView, "PMPDEFAULTTAB");
    }
    /**
     * Save the default tab of the user. The preference is stored only when it changes.
     * @param userId
     * @param defaultView
     * @param confKey
     * @return Boolean stating whether default tab id saved successfully
     **/
    public static boolean setDefaultView(Long userId, String defaultView, String confKey) {
        // An invalid view is rejected before any lookup, so nothing is written or audited.
        if (!isValidString(defaultView)) {
            return false;
        }
        try {
            Long organizationID = null;
            organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
            Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), confKey, 0);
            Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
            criteria1 = criteria1.and(criteria2).and(criteria3);
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
            boolean isEntryPresent = dObj.containsTable("Ptrx_UserConfiguration");
            String oldDefaultView = null;
            if (isEntryPresent) {
                Row r = dObj.getFirstRow("Ptrx_UserConfiguration");
                oldDefaultView = (String) r.get("CONFVALUE");
                // An unchanged value returns true with no write and no audit entry.
                if (oldDefaultView.equals(defaultView)) {
                    return true;
                }
                r.set("CONFVALUE", defaultView);
                dObj.updateRow(r);
                PersistenceHandler.update(dObj);
            } else {
                Row r = new Row("Ptrx_UserConfiguration");
                r.set("USERID", userId);
                r.set("CONFKEY", confKey);
                r.set("CONFVALUE", defaultView);
                r.set("ORGANIZATIONID", organizationID);
                dObj.addRow(r);
                PersistenceHandler.update(dObj);
            }
           //Audit logs for default tab changed.
            String user;
            String ipAddress;
            String loginUser;
            user = PMPUtils.getUserAuditName(userId);
            ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            loginUser = PasstrixliteUtil.getLoginName();
            String message = null;
            // An existing entry is audited as "changed from old to new", a first save as "changed
            // to new". An exception from here on returns false even though the new value is
            // already saved.
            if (isEntryPresent) {
                message = I18NUtil.getMsg("java.I18NUtil.DefaultTab_changed_from_to", new String[]{I18NUserUtil.getMsg(getI18NKeyForTabName(oldDefaultView)), I18NUserUtil.getMsg(getI18NKeyForTabName(defaultView))});
            } else {
                message = I18NUtil.getMsg("java.I18NUtil.DefaultTab_changed_to", new String[]{I18NUserUtil.getMsg(getI18NKeyForTabName(defaultView))});
            }
            PersistenceHandler.userAudit(user, loginUser, ipAddress, AuditConstants.personalsettingchanged, message);
            return true;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception in setDefaultView : " + ex.getMessage());
        }
        return false;
    }
    //To get default view
    public static JSONObject getDefaultView(Long userId) {
        JSONObject defaultTabJobj = new JSONObject();
        try {
            Long organizationID = null;
            organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
            Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPDEFAULTTAB", 0);
            // The OR is nested inside the AND chain, so the user and organization conditions apply
            // to both keys.
            criteria1 = criteria1.and(criteria2.or(new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPDEFAULTTABBYADMIN", 0))).and(new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0));
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
            if (dObj.containsTable("Ptrx_UserConfiguration")) {
                Iterator it = dObj.getRows("Ptrx_UserConfiguration");
                while (it.hasNext()) {
                    Row r = (Row) it.next();
                    defaultTabJobj.put((String) r.get("CONFKEY"), (String) r.get("CONFVALUE"));
                } 
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception in getDefaultView : " + ex.getMessage());
        }
        return defaultTabJobj;
    }
    //To check the default auto logon helper
    public static boolean isDefaultAutoLogonHelper(String helperName) {
        // Exact, case-sensitive match against the built-in helper names. A null name throws
        // NullPointerException.
        return (helperName.equals("Windows Remote Desktop") || helperName.equals("Telnet") || helperName.equals("SSH") || helperName.equals("VNC") || helperName.equals("RDP Console Session") || helperName.equals("SQL"));
    }

    /**
     * This function is a util to convert the Array of objects to the Array of
     * String .
     *
     * @param inputArray
     * @return String Array
     */
    public static String[] getQuerySubstituteStringArrayForInputObjectArray(Object[] inputArray) {
        // A null array gives null, and null elements stay null rather than becoming the text
        // "null".
        if (inputArray == null) {
            return null;
        }
        int length = inputArray.length;
        String[] outputArray = new String[length];
        for (int i = 0; i < length; i++) {
            outputArray[i] = inputArray[i] == null ? null : inputArray[i].toString();
        }
        return outputArray;
    }

    public static String[] getQuerySubstituteStringArrayForInputObjectArray(ArrayList<String> inputArray) {
        if (inputArray == null) {
            return null;
        }
        int length = inputArray.size();
        String[] outputArray = new String[length];
        for (int inc = 0; inc < length; inc++) {
            outputArray[inc] = inputArray.get(inc) == null ? null : inputArray.get(inc).toString();
        }
        return outputArray;
    }
    //Function to clear all cache data inside cache repository.
    public static void clearCacheRepository() {
        CacheRepository cRepo = CacheManager.getCacheRepository();
        // With no cache repository available, there is nothing to clear and the call returns
        // quietly.
        if (cRepo != null) {
            cRepo.clearCachedData();
        }
    }
    //Function to clear a set of cached tables
    //@param tableAliases
    public static void removeCachedTables(List<String> tableAliases) {
        CacheRepository cRepo = CacheManager.getCacheRepository();
        if (cRepo != null) {
            cRepo.removeCachedData(tableAliases);
        }
    }
    //Function to clear all cached tables of PMP
    public static void clearCacheForPMPTables() {
        removeCachedTables(Arrays.asList("Ptrx_UserGroupOption", "Ptrx_RequestRelease", "Ptrx_IntegrationAppDetails", "Ptrx_Configuration", "Ptrx_SmartCardAuth"));
    }

    /**
     * Constructing a comma separated string for a given Input collection.
     *
     * @param inputs
     * @return comma separated string, empty if there are no inputs
     */
    public static String getCSVString(Collection<Long> inputs) {
        // Null or empty input gives "". Otherwise the trailing comma is cut, e.g. [1, 2, 3] gives
        // "1,2,3". A null element appears as the text "null".
        if (inputs == null || inputs.isEmpty()) {
            return "";
        }
        String csvResult = "";
        for (Long input : inputs) {
            csvResult = new StringBuilder(csvResult).append(input).append(",").toString();
        }
        csvResult = csvResult.length() == 0 ? csvResult : csvResult.substring(0, csvResult.length() - 1);
        return csvResult;
    }
      public static String getCSVString(String[] inputs) {
        if (inputs == null || inputs.length == 0) {
            return "";
        }
        String csvResult = "";
        for (String input : inputs) {
            csvResult = new StringBuilder(csvResult).append(input).append(",").toString();
        }
        csvResult = csvResult.length() == 0 ? csvResult : csvResult.substring(0, csvResult.length() - 1);
        return csvResult;
    }

    /**
     * Each element is wrapped in single quotes, e.g. ["a", "b"] gives "'a','b'".
     */
    public static String getStringsCSVString(String[] inputs) {
        if (inputs == null || inputs.length == 0) {
            return "";
        }
        String csvResult = "";
        for (String input : inputs) {
            csvResult = new StringBuilder(csvResult).append("'" + input + "'").append(",").toString();
         }
        csvResult = csvResult.length() == 0 ? csvResult : csvResult.substring(0, csvResult.length() - 1);
        return csvResult;
    }

    /**
     * Get passcard link.
     *
     * @param request
     * @param accountId
     * @return passcard link
     * @throws Exception
     */
    public static String getPasscardLink(HttpServletRequest request, Long accountId) throws Exception {
        // The host and the organization display name are URL-encoded and then JavaScript-encoded.
        // The port is always written, even when it is the scheme's default.
        return request.getScheme() + "://" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(request.getServerName()))
                + ":" + request.getServerPort() + "/GetPassCard.cc?ACCOUNTID=" + accountId
                + "&ORGN_NAME=" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(OrganizationUtil.getOrgDisplayName(MSPUtil.getOrgIdFromThreadLocal())));
    }
}
