package com.adventnet.passtrix.user.util;

import com.adventnet.passtrix.user.UserDetails;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

import java.util.*;

/**
 * Users: web, REST API and CLI access, and their settings.
 */
public class UserUtil {

    /** The super admin profiles: one sees every password, the other sees them masked. */
    public enum SUPERADMINPROPERTIES {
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

    public static HashMap getRestAPIDetailsOfUser(Long a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.getRestAPIDetailsOfUser");
    }

    public static HashMap getRestAPIDetailsOfUser(long a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.getRestAPIDetailsOfUser");
    }

    public static boolean isWebAccessAllowed(Long a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.isWebAccessAllowed");
    }

    public static boolean isWebAccessAllowed(long a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.isWebAccessAllowed");
    }

    public static boolean isOnlyNonRestUser(Long a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.isOnlyNonRestUser");
    }

    public static boolean isOnlyNonRestUser(long a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.isOnlyNonRestUser");
    }

    public static boolean isCliUser(Long a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.isCliUser");
    }

    public static JSONObject validateAuthtokenValidity(String a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.validateAuthtokenValidity");
    }

    public static JSONObject validateUserHostName(Boolean a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.validateUserHostName");
    }

    public static String getLanguageCode(String a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.getLanguageCode");
    }

    public static com.adventnet.passtrix.user.UserDetails getUserDetails(Long a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.getUserDetails");
    }

    public static Long getPolicyId(String a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.getPolicyId");
    }

    public static void updateApiAccessStatus(HashSet<String> a0, boolean a1, JSONObject a2) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.updateApiAccessStatus");
    }

    public static void updateSdkAccess(HashSet<String> a0, boolean a1, JSONObject a2) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.updateSdkAccess");
    }

    public static JSONObject validateUserParamsBasedOnRole(JSONObject a0, String a1, String a2, boolean a3) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.validateUserParamsBasedOnRole");
    }

    public static boolean isOperationAllowedForNonRestUser(Long a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.isOperationAllowedForNonRestUser");
    }

    public static Long getWebAccessStatus(Long a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.getWebAccessStatus");
    }

    public static void validateXSSInput(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.validateXSSInput");
    }

    public static JSONObject validateAddUserData(JSONObject a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.validateAddUserData");
    }

    public static JSONObject validateEditUserData(JSONObject a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.validateEditUserData");
    }

    public static String isChangeRoleAllowed(JSONObject a0, Long a1, Long a2) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.isChangeRoleAllowed");
    }

    public static void editUser(UserDetails a0, com.adventnet.persistence.DataObject a1) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.editUser");
    }

    public static JSONObject updateSuperAdminStatus(Boolean a0, Long a1, JSONObject a2) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.updateSuperAdminStatus");
    }

    public static void sendUserMail(Long a0, String a1, String a2, Object a3, Long a4, Long a5, Long a6, JSONObject a7, boolean a8, String a9, String a10, String a11) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.sendUserMail");
    }

    public static void updateRestApiDetails(UserDetails a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.updateRestApiDetails");
    }

    public static boolean updateUserSettings(UserDetails a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.updateUserSettings");
    }

    public static boolean invalidateAuthtoken(JSONObject a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.invalidateAuthtoken");
    }

    public static void addOrRemoveSuperAdminProfileFilters() {
        throw new UnsupportedOperationException("Not written yet: UserUtil.addOrRemoveSuperAdminProfileFilters");
    }

    public static void regenerateRestApiUserAuthtoken(JSONObject a0) {
        throw new UnsupportedOperationException("Not written yet: UserUtil.regenerateRestApiUserAuthtoken");
    }

}
