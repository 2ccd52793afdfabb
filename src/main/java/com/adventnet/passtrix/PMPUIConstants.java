/*
 * Decides which main left-pane tabs a user may see and which tab opens by default. Tab lists each
 * tab's name, required feature role, title key, allowed editions and an optional extra check.
 * isValidTab applies these three tests, and the three list builders run it over Tab.values() in
 * declaration order, each returning a different shape of the same result. getDefaultTabName
 * resolves the default tab by combining the user, admin and general preferences, the stored
 * tab-visit counts and the allowed list. When the preference is not allowed, it may save a
 * fallback as the user's new default. getReportsLeftPaneRoles separately maps report views to
 * their role names.
 */
package com.adventnet.passtrix;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.constants.AllowedLocalStorageKeys;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PMPUIConstants {
    private static Logger log = Logger.getLogger(PMPUIConstants.class.getName());

    /**
     * Runs only after the edition and role checks pass. A tab with a null validator needs no extra
     * check.
     */
    public interface TabValidator {
        boolean isAllowed(Long userId);
    }

    /**
     * The current edition is chosen by asking FeatureEditionMapper in the order RAM_ONLY,
     * PMP_ONLY, PAM. If none matches, no tab is allowed.
     */
    public enum Edition {
        RAM_ONLY,
        PMP_ONLY,
        PAM
    }

    public enum Tab {

        // Tab order matters: the first allowed tab is used as the fallback default
        MOST_VISITED("MostVisited", "AllUsers", "java.general.tab.MostVisited", EnumSet.of(Edition.PAM), null),
        CONNECTION_DASHBOARD("ConnectionDashboard", "Report_Utils_AMP",
                "pmp.vct.ConnectionDashboard", EnumSet.of(Edition.RAM_ONLY), null),
        CONNECTIONS_VIEW("ConnectionsView", "AllUsers", "pmp.vct.Connections", EnumSet.of(Edition.RAM_ONLY), null),
        ACCOUNT_GROUPS("AccountGroups", "ResourceGroup", ".index.Groups", EnumSet.of(Edition.RAM_ONLY),
                (userId) -> PMPUserUtil.isUserWithFeatureRole(userId, "ResourceGroup")),

        // Following allowed in both PMP and PAM
        PASS_TRIX_QUICK_VIEW("PassTrixQuickView", "Dashboard", "mc.tutorial.Dashboard",
                EnumSet.of(Edition.PMP_ONLY, Edition.PAM), null),
        PASSWORD_FULL_VIEW("PasswordFullView", "AllUsers", ".index.Resources", EnumSet.of(Edition.PMP_ONLY, Edition.PAM),
                null),
        GROUPS("Groups", "ResourceGroup", ".index.Groups", EnumSet.of(Edition.PMP_ONLY, Edition.PAM),
                null),
        AUTO_LOGON_FULL_VIEW("AutoLogonFullView", "AutoLogon_Tab", "pmp.vct.Connections",
                EnumSet.of(Edition.PMP_ONLY), null),

        // Only allowed If PAM
        CONNECTION_VIEW("ConnectionView", "AutoLogon_Tab", "pmp.vct.Connections", EnumSet.of(Edition.PAM),
                null),
        CIEMTABVIEW("CiemTabView", "Manage_Cloud_Entitlements", "java.ciem.Cloud_Entitlements", EnumSet.of(Edition.PAM),
                (userId) -> isCiemTabEnabled(userId)),

        // Common to all editions
        SSH_KEYS_VIEW("SSHKeysView", "SSHKey_Manage", "java.KMP.KMPUtils.SSHKeys", EnumSet.allOf(Edition.class), null),
        SSL_CERTIFICATES_VIEW("SSLCertificatesView", "SSLCertificate", "java.KMP.KMPUtils.Certificates",
                EnumSet.allOf(Edition.class), null),
        USER_QUICK_VIEW("UserQuickView", "User_Title_Tab", "mc.tutorial.Users", EnumSet.allOf(Edition.class),
                null),
        /**
         * Names are compared exactly, including case, against saved default-view preferences and
         * visit-stat keys, so "admin" must stay lowercase.
         */
        ADMIN("admin", "Admin_Title_Tab", "pmp.vct.Admin", EnumSet.allOf(Edition.class), null),


        // Only allowed If PAM
        PTAQUICKVIEW("PTAQuickView", "ExecutePTAProcess", "java.pta.title", EnumSet.of(Edition.PAM),
                (userId) -> isPTATabEnabled()),

        // In common to all editions
        AUDIT_QUICK_VIEW("AuditQuickView", "Audit", ".index.Audit", EnumSet.allOf(Edition.class),
                null),
        REPORT_QUICK_VIEW("ReportQuickView", "Report_Utils", "pmp.acd.Reports",
                EnumSet.allOf(Edition.class), null),
        ANALYTICS_QUICK_VIEW("AnalyticsQuickView", "Analytics", "java.role.language.category.Analytics",
                EnumSet.allOf(Edition.class), null),
        PERSONAL_TAB_VIEW("PersonalTabView", "Personal", "java.PassTrixFilter.Personal", EnumSet.allOf(Edition.class),
                null);

        /**
         * Used as the key in the allowed lists, in the default-view preference and in the tab
         * visit stats.
         */
        private final String name;
        /**
         * Passed to PMPUserUtil.isUserWithFeatureRole by isValidTab.
         */
        private final String roleName;
        private final String title;
        private final EnumSet<Edition> editions;
        private final TabValidator validator;

        Tab(String name, String roleName, String title, EnumSet<Edition> editions, TabValidator validator) {
            this.name = name;
            this.roleName = roleName;
            this.title = title;
            this.editions = editions;
            this.validator = validator;
        }

        public String getName() {
            return name;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getTitle() {
            return title;
        }

        public EnumSet<Edition> getEditions() {
            return editions;
        }

        public TabValidator getValidator() {
            return validator;
        }
    }

    /**
     * The ternary binds looser than ||, so the condition is (MSP off OR an MSP org on the thread),
     * and only then is CIEM_ENABLE read. Any exception is rethrown unchecked and escapes
     * isValidTab and the list builders.
     */
    public static boolean isCiemTabEnabled(Long userId) {
        try {
            return !MSPUtil.isMSPEnabled || MSPUtil.isMSPOrgInThread()?
                    PMPUtils.isSettingEnabled("CIEM_ENABLE"): false ;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires ExecutePTAProcess without ManagePTAProcess, plus the same MSP condition as CIEM.
     * Roles come from the current credential via AuthUtil, so the result follows the calling
     * context rather than the userId passed to the tab's validator.
     */
    public static boolean isPTATabEnabled() {
        try {
            return AuthUtil.getUserCredential().getRoles()
                    .contains(Roles.FeatureRole.get("ExecutePTAProcess").roleName)
                    && !AuthUtil.getUserCredential().getRoles()
                            .contains(Roles.FeatureRole.get("ManagePTAProcess").roleName)
                    && (!MSPUtil.isMSPEnabled || MSPUtil.isMSPOrgInThread());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The LinkedHashMap keeps Tab declaration order, so the first entry is the same tab the
     * default-tab fallback would pick.
     */
    public static Map<String, String> getLeftPaneRoles(long userId) {
        Map<String, String> leftPaneAndRole = new LinkedHashMap<>();
        Edition currentEdition = FeatureEditionMapper.isRAMOnly() ? Edition.RAM_ONLY
                : FeatureEditionMapper.isPMPOnly() ? Edition.PMP_ONLY
                        : FeatureEditionMapper.isPAM() ? Edition.PAM : null;

        if (currentEdition == null)
            return leftPaneAndRole;

        for (Tab tab : Tab.values()) {
            if (isValidTab(userId, tab, currentEdition)) {
                leftPaneAndRole.put(tab.getName(), tab.getRoleName());
            }
        }
        return leftPaneAndRole;
    }

    public static List<PMPUIConstants.Tab> getAllowedTabObjects(long userId) {
        List<PMPUIConstants.Tab> allowedTabs = new ArrayList<>();
        Edition currentEdition = FeatureEditionMapper.isRAMOnly() ? Edition.RAM_ONLY
                : FeatureEditionMapper.isPMPOnly() ? Edition.PMP_ONLY
                        : FeatureEditionMapper.isPAM() ? Edition.PAM : null;

        if (currentEdition == null)
            return allowedTabs;

        for (PMPUIConstants.Tab tab : PMPUIConstants.Tab.values()) {
            if (isValidTab(userId, tab, currentEdition)) {
                allowedTabs.add(tab);
            }
        }
        return allowedTabs;
    }

    /**
     * Returns a mutable ArrayList, which getDefaultTabName relies on when it removes or appends
     * "MostVisited".
     */
    public static List<String> getAllowedTabs(long userId) {
        List<String> allowedTabs = new ArrayList<>();
        Edition currentEdition = FeatureEditionMapper.isRAMOnly() ? Edition.RAM_ONLY
                : FeatureEditionMapper.isPMPOnly() ? Edition.PMP_ONLY
                        : FeatureEditionMapper.isPAM() ? Edition.PAM : null;

        if (currentEdition == null)
            return allowedTabs;

        for (Tab tab : Tab.values()) {
            if (isValidTab(userId, tab, currentEdition)) {
                allowedTabs.add(tab.getName());
            }
        }
        return allowedTabs;
    }

    /**
     * The cheap edition check comes first, then the role, then the validator. For example, in
     * PMP_ONLY, CIEMTABVIEW fails on edition and isCiemTabEnabled is never called.
     */
    public static boolean isValidTab(Long userId, Tab tab, Edition currentEdition) {
        // Check edition
        if (!tab.getEditions().contains(currentEdition)) {
            return false;
        }
        // Check role
        if (!PMPUserUtil.isUserWithFeatureRole(userId, tab.getRoleName())) {
            return false;
        }
        // Run custom validation if required (CIEM, PTA, etc.)
        TabValidator validator = tab.getValidator();
        return (validator == null || validator.isAllowed(userId));
    }

    /**
     * Keys are fixed view names in display order. Each value is the role name looked up for that
     * report feature.
     */
    public static Map<String, String> getReportsLeftPaneRoles() {
        Map<String, String> reportsLeftPaneAndRole = new LinkedHashMap<>();

        reportsLeftPaneAndRole.put("PasswdReportView", Roles.FeatureRole.get("Report_PasswordReport").roleName);
        reportsLeftPaneAndRole.put("UserMainReportView", Roles.FeatureRole.get("Report_UserReport").roleName);
        reportsLeftPaneAndRole.put("GeneralReportView", Roles.FeatureRole.get("Report_GeneralReport").roleName);
        reportsLeftPaneAndRole.put("CompilanceReportView",
                Roles.FeatureRole.get("Report_ComplianceReport").roleName);
        reportsLeftPaneAndRole.put("CustomReportListView", Roles.FeatureRole.get("CustomReport").roleName);
        reportsLeftPaneAndRole.put("QueryReportRightView", Roles.FeatureRole.get("QueryReport").roleName);
        reportsLeftPaneAndRole.put("SSLReportView", Roles.FeatureRole.get("SSL_Report").roleName);
        reportsLeftPaneAndRole.put("SSHReportView", Roles.FeatureRole.get("Key_Report").roleName);
        reportsLeftPaneAndRole.put("BehaviourAnalytics",
                Roles.FeatureRole.get("Report_BehaviourAnalyticsReport").roleName);

        return reportsLeftPaneAndRole;
    }

    /**
     * Passes false, so a "MostVisited" preference is turned into the user's actual most-visited
     * tab.
     */
    public static String getDefaultTabName(Long userId) {
        return getDefaultTabName(userId, false);
    }

    /**
     * With preference "MostVisited" and the flag false, that tab is dropped from the allowed list
     * and the highest visit count wins. With no stats, getValidTab receives "MostVisited", which
     * is no longer in the list, and so returns the first allowed tab without saving it. With the
     * flag true, "MostVisited" is appended, so that preference resolves to itself. Any exception
     * is logged at FINEST and yields null.
     */
    public static String getDefaultTabName(Long userId, boolean alsoMostRecentlyUsed) {
        try {
            JSONObject defViewJobj = PMPUtils.getDefaultView(userId);
            List<String> allowedTabs = getAllowedTabs(userId);
            String defaultViewByUser = getPreferredTab(defViewJobj);
            if ("MostVisited".equals(defaultViewByUser) && !alsoMostRecentlyUsed) {
                allowedTabs.remove("MostVisited");
                String mostVisitedTab = getMostVisitedTab(userId, allowedTabs);
                if (mostVisitedTab != null) {
                    return mostVisitedTab;
                }
            }
            if (alsoMostRecentlyUsed) {
                allowedTabs.add("MostVisited");
            }
            return getValidTab(userId, defaultViewByUser, allowedTabs);
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Precedence is user choice, then admin choice, then the DEFAULT_PMP_TAB general setting, then
     * "MostVisited". An empty string counts as unset only for the first two.
     */
    private static String getPreferredTab(JSONObject defViewJobj) throws Exception {
        String userPref = defViewJobj.optString("PMPDEFAULTTAB", "");
        if (!userPref.isEmpty())
            return userPref;

        String adminPref = defViewJobj.optString("PMPDEFAULTTABBYADMIN", "");
        if (!adminPref.isEmpty())
            return adminPref;

        String generalSetting = PMPUtils.getGeneralsettingOption("DEFAULT_PMP_TAB");
        return generalSetting != null ? generalSetting : "MostVisited";
    }

    /**
     * Example: allowed [PassTrixQuickView, PasswordFullView] with stats
     * {"PasswordFullView":5,"PassTrixQuickView":2} gives PasswordFullView. Tabs missing from the
     * stats are ignored, and on a tie Stream.max keeps the earlier tab in allowed order.
     */
    private static String getMostVisitedTab(Long userId, List<String> allowedTabs) throws Exception {
        Object tabStats = PMPUtils.getLocalStorageValueByKey(userId, AllowedLocalStorageKeys.TAB_VISIT_STATS.getKey());
        if (tabStats == null)
            return null;

        // A stored value that is not a String or not a JSON object is caught here and gives null,
        // so the caller falls back to getValidTab.
        try {
            JSONObject tabStatsJobj = new JSONObject((String) tabStats);
            return allowedTabs.stream()
                    .filter(tabStatsJobj::has)
                    .max((tab1, tab2) -> {
                        int count1 = tabStatsJobj.optInt(tab1, 0);
                        int count2 = tabStatsJobj.optInt(tab2, 0);
                        return Integer.compare(count1, count2);
                    })
                    .orElse(null);
        } catch (Exception e) {
            log.log(Level.WARNING, "Error parsing tab stats", e);
            return null;
        }
    }

    /**
     * Example: a preference of "CiemTabView" for a user without that role returns the first
     * allowed tab and saves it as the user's default. A "MostVisited" preference is never
     * overwritten, so it is resolved again on the next call.
     */
    private static String getValidTab(Long userId, String preferredTab, List<String> allowedTabs) {
        if (allowedTabs.isEmpty()) {
            return null;
        }

        if (allowedTabs.contains(preferredTab)) {
            return preferredTab;
        }

        String fallbackTab = allowedTabs.get(0);
        if(!"MostVisited".equals(preferredTab)) {
            PMPUtils.setDefaultView(userId, fallbackTab);
        }

        return fallbackTab;
    }
}
