/*
 * Gathers a snapshot of the current user's roles, user ID and twenty boolean flags covering
 * edition, licensing, database type, platform and server role, then reads per-action access counts
 * from the user's stored tab-access entry. The no-argument constructor pulls every value from
 * static utilities and the current context, while the varargs constructor takes them from the
 * caller and leaves the counts null. Role checks and getMostAccessCountByKey answer from that
 * snapshot without reading stored state again. ContainersList fixes the default grid order exposed
 * as a joined string, and AdminActionList names the actions whose counts are looked up by constant
 * name.
 */
package com.adventnet.passtrix.admintab;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.constants.AllowedLocalStorageKeys;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.passtrix.utils.UserUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class AdminTabDetails {

    /**
     * This may be null, and both isRoleAvailable overloads then answer false instead of failing.
     */
    protected List<String> userRoles;
    protected Long userID;
    protected boolean isSuperAdmin;
    protected boolean isMSP;
    protected boolean isMSPAdminOnOtherOrg;
    protected boolean isAMP;
    protected boolean isSlave;
    protected boolean isMSSQLSlave;
    protected boolean isWindows;
    protected boolean isDemo;
    protected boolean isCloud;
    protected boolean isMSSQL;
    protected boolean isImportedUser;
    protected boolean isPPMBuild;
    protected boolean isAuthorizedAdmin;
    protected boolean isPGSQL;
    protected boolean isPAM;
    protected boolean isRAMLicensed;
    protected boolean isSSHLicensed;
    protected boolean isMSPOrgInThread;
    protected boolean isROServer;
    protected boolean isPMPOnly;

    // Comma-separated container names in declaration order
    public static final String DEFAULT_GRID_ORDER = getDefaultGridOrderAsString();

    /**
     * Keys are AdminActionList constant names. The field stays null when the flag-array
     * constructor is used, and getMostAccessCountByKey treats that as a count of 0.
     */
    protected Map<String, Long> mostAccessOption;

    protected String productVersion;

    /**
     * Every value is copied at construction, so later changes in the context are not seen here.
     * The user ID from PasstrixliteUtil must be non-null, because it is unboxed for isSuperAdmin
     * and getMostAccess.
     */
    public AdminTabDetails() throws Exception {
        this.userRoles = PasstrixliteUtil.getRoles();
        this.userID = PasstrixliteUtil.getUserId();
        this.isSuperAdmin = ResourceUtils.isSuperAdmin(userID.longValue());
        this.isMSP = MSPUtil.isMSPEnabled;
        this.isMSPAdminOnOtherOrg = MSPUtil.isMSPAdminOnOtherOrg();
        this.isAMP = FeatureEditionMapper.isRAMOnly();
        this.isSlave = ClientUtil.isSlave();
        this.isMSSQLSlave = ClientUtil.isMSSQLSlave();
        this.isWindows = ClientUtil.isWindows;
        this.isDemo = ClientUtil.isDemo;
        this.isCloud = StandAloneUtils.IS_CLOUD;
        this.isImportedUser = UserUtils.isImportedUser(userID);
        this.isAuthorizedAdmin = UserUtils.isAuthorizedAdmin(userID);
        this.isMSSQL = PersistenceHandler.isMSSQL;
        this.isPGSQL = PersistenceHandler.isPGSQL;
        this.isPAM = FeatureEditionMapper.isPAM();
        this.isPPMBuild = PMPUtils.isPPMBuild();
        this.isRAMLicensed = FeatureEditionMapper.isRAMLicensed();
        this.isSSHLicensed = FeatureEditionMapper.isSSHLicensed();
        this.isMSPOrgInThread = MSPUtil.isMSPOrgInThread();
        this.isROServer = ClientUtil.isROServer();
        this.isPMPOnly = FeatureEditionMapper.isPMPOnly();
        // Stored access counts are read last, and any exception from that read propagates out of
        // the constructor.
        this.mostAccessOption = getMostAccess(userID);
    }

    /**
     * Index order follows the assignments below, not the field declarations: indices 9 to 13 are
     * isImportedUser, isPPMBuild, isAuthorizedAdmin, isMSSQL and isPGSQL. For example, flags[12]
     * true with all others false yields an instance whose only set flag is isMSSQL. Counts are not
     * loaded, so every getMostAccessCountByKey call returns 0.
     */
    public AdminTabDetails(List<String> userRoles, Long userID, boolean... flags) {
        this.userRoles = userRoles;
        this.userID = userID;

        // The check runs after roles and ID are stored, but the throw still aborts construction,
        // so no partly filled instance escapes.
        if (flags.length != 20) {
            throw new IllegalArgumentException("Exactly 20 boolean flags are required");
        }

        this.isSuperAdmin = flags[0];
        this.isMSP = flags[1];
        this.isMSPAdminOnOtherOrg = flags[2];
        this.isAMP = flags[3];
        this.isSlave = flags[4];
        this.isMSSQLSlave = flags[5];
        this.isWindows = flags[6];
        this.isDemo = flags[7];
        this.isCloud = flags[8];
        this.isImportedUser = flags[9];
        this.isPPMBuild = flags[10];
        this.isAuthorizedAdmin = flags[11];
        this.isMSSQL = flags[12];
        this.isPGSQL = flags[13];
        this.isPAM = flags[14];
        this.isRAMLicensed = flags[15];
        this.isSSHLicensed = flags[16];
        this.isMSPOrgInThread = flags[17];
        this.isROServer = flags[18];
        this.isPMPOnly = flags[19];
    }

    /**
     * Uses values(), whose order is the enum's declaration order, and Enum::name, so the output
     * lists the constant identifiers exactly as written.
     */
    public static String getDefaultGridOrderAsString() {
        String containerDataOrder = Arrays.stream(ContainersList.values())
                .map(Enum::name)
                .collect(Collectors.joining(", "));
        return containerDataOrder;
    }

    /**
     * Looks up the ADMIN_TAB_ACCESS_STATE local-storage value for the user, and with no stored
     * value the result is an empty, mutable map.
     */
    public static Map<String, Long> getMostAccess(long userID) throws Exception {
        Map<String, Long> mostAccessedMap = new HashMap<>();
        Object tabStats = PMPUtils.getLocalStorageValueByKey(userID, AllowedLocalStorageKeys.ADMIN_TAB_ACCESS_STATE.getKey());

        if (tabStats == null) {
            return mostAccessedMap;
        }

        // The stored value must be a String holding a JSON object; another type fails the cast,
        // and malformed text makes the JSONObject constructor throw.
        JSONObject tabStatsObj = new JSONObject((String) tabStats);
        for (String key : tabStatsObj.keySet()) {
            // A non-numeric value becomes 0 instead of failing, so {"SAML_SSO":5,"REBRAND":"x"}
            // gives SAML_SSO=5 and REBRAND=0. Keys that match no AdminActionList name are still
            // kept in the map, though getMostAccessCountByKey can only ask for AdminActionList
            // names.
            long count = tabStatsObj.optLong(key, 0L);
            mostAccessedMap.put(key, count);
        }

        return mostAccessedMap;
    }

    /**
     * Declaration order is the default grid order published through DEFAULT_GRID_ORDER, so moving
     * a constant moves its container in that string.
     */
    protected enum ContainersList {
        Authentication,
        Resource,
        Password,
        Agent,
        Session,
        Elevation,
        SSLConfig,
        PKI,
        SSLIntegration,
        SSLTool,
        ZeroTrust,
        DevSecOps,
        DevSpace,
        GateWay,
        Business,
        AccessReview,
        Integration,
        Manage,
        Customization,
        ServerHardening,
        Settings,
        Organization,
        WorkFlow
    }

    /**
     * Matches by action.name(), so a stored key must spell the constant exactly. For example, a
     * map holding SAML_SSO=5 returns 5 for SAML_SSO and 0 for LDAP_SERVER.
     */
    public Long getMostAccessCountByKey(AdminActionList action) {
        return mostAccessOption != null ? mostAccessOption.getOrDefault(action.name(), 0L) : 0L;
    }

    /**
     * Constant names double as keys into the stored access counts, so renaming one leaves its
     * saved count unreachable. Each constant carries a release version from its constructor
     * argument; three of them hold 8000 and all others hold 0.
     */
    protected enum AdminActionList {
        ACTIVE_DIRECTORY(0),
        AZURE_AD(0),
        LDAP_SERVER(0),
        SAML_SSO(0),
        RADIUS_SERVER(0),
        SMART_CARD(0),
        TWO_FACTOR_AUTH(0),
        DOMAIN_ADD(0),
        CHANGE_ACCESS_SCOPE(0),
        USER_MANAGEMENT(0),
        DISCOVER_NETWORK_DEVICES(0),
        RESOURCE_TYPES(0),
        JDBC_PROPERTIES(0),
        RESOURCE_CUSTOMIZE(0),
        ACCOUNT_CUSTOMIZE(0),
        PASSWORD_POLICIES(0),
        PASSWORD_RESET_LISTENER(0),
        PASSWORD_RESET_HANDLER(0),
        COMMAND_SETS(0),
        MANAGE_AGENTS(0),
        WINDOWS_AGENT(0),
        WINDOWS_DOMAIN_AGENT(0),
        LINUX_AGENT(0),
        MAC_AGENT(0),
        SESSION_GATEWAY_SERVER(0),
        SESSION_RECORDING(0),
        REMOTE_APP(0),
        AUTO_LOGON_HELPER(0),
        COMMAND_MODIFICATION(0),
        MANAGE_APPLICATION_LIST(0),
        ACP_INTEGRATION(0),
        SSL_CERTIFICATE_HISTORY(0),
        CERTIFICATE_SHARING_PERMISSION(0),
        REJECT_CERTIFICATES(0),
        SSL_FINGERPRINT_SETTINGS(0),
        CERTIFICATE_SYNC_STATUS(0),
        IIS_BINDING(0),
        PGP_KEYS(0),
        SSH_SSL_SCHEDULE(0),
        SSL_VULNERABILITY(0),
        CA_RENEWAL(0),
        POLICY_CONFIGURATION(0),
        PKI_ADDITIONAL_FIELDS(0),
        PKI_NOTIFICATION(0),
        CMDB_INTEGRATION(0),
        ACME_PROVIDERS(0),
        TICKETING_INTEGRATION(0),
        CERTIFICATE_TOOLS(0),
        DOMAIN_EXPIRY_DATA(0),
        ZERO_TRUST_CONFIGURATION(0),
        TRUST_SCORE(0),
        ACCESS_POLICY(0),
        ACCESS_POLICY_CONFLICT_RESOLVER(0),
        EXTERNAL_INTEGRATIONS(0),
        CONTAINER_PLATFORMS(0),
        SDK_MANAGEMENT(0),
        SSH_API(0),
        LANDING_SERVERS(0),
        APPLICATION_GATEWAY(8000),
        HTTPS_PROXY_SERVER(0),
        REMOTE_CONNECT_PROXY_SERVER(0),
        HIGH_AVAILABILITY(0),
        READ_ONLY_SERVER(0),
        APP_SCALING(0),
        FAILOVER_SERVICE(0),
        DATABASE_BACKUP(0),
        CONFLICT_RESOLVER(0),
        PASSWORD_ACCESS_REVIEW(0),
        USER_ORGANIZATION_ACCESS(0),
        USER_GROUP_ORGANIZATION_ACCESS(0),
        ROLE_REQUESTS(0),
        DB_RESOURCETYPE_CONFIG_REQUESTS(0),
        ME_INTEGRATIONS(0),
        HELPDESK_INTEGRATION(0),
        SIEM_INTEGRATION(0),
        EXPORT_OFFLINE(0),
        VULNERABILITY_INTEGRATION(0),
        SNMP_TRAP(0),
        WEB_SESSION_STORAGE(0),
        ARTIFICIAL_INTELLIGENCE(8000),
        VIEW_SCHEDULES(0),
        UNMAPPED_EMAIL(0),
        GENERAL_SETTINGS(0),
        ROLE_CUSTOMIZATION(0),
        REBRAND(0),
        MESSAGE_BOARD(0),
        MESSAGE_TEMPLATE(0),
        EMAIL_TEMPLATES(0),
        ENCRYPTION_TYPE(0),
        BREACH_SETTINGS(0),
        PRIVACY_SETTINGS(0),
        SECURITY_SETTINGS(0),
        EXPORT_PASSWORDS_OFFLINE_ACCESS(0),
        SERVER_SETTINGS(0),
        PROXY_SERVER_SETTING(0),
        MAIL_SERVER_SETTING(0),
        LOG_LEVEL(0),
        REMOTE_HOST(0),
        ORGANIZATIONS(0),
        CLIENT_REPLICATION(0),
        PRIVILEGE_TASK_AUTOMATION(8000),
        RPA_INTEGRATION(0),
        DELETE_CHAT_LOG(0),
        DELETE_REC_SESSION(0),
        DELETE_WEB_SESSION_RECORDS(0);

        private final int releaseVersion;

        AdminActionList(int releaseVersion) {
            this.releaseVersion = releaseVersion;
        }

        public int getReleaseVersion() {
            return releaseVersion;
        }
    }

    /**
     * Returns the held list itself rather than a copy, so a caller that modifies it also changes
     * what both isRoleAvailable overloads report.
     */
    public List<String> getUserRoles() {
        return userRoles;
    }

    public Long getUserID() {
        return userID;
    }

    public boolean isSuperAdmin() {
        return isSuperAdmin;
    }

    public boolean isMSP() {
        return isMSP;
    }

    public boolean isMSPAdminOnOtherOrg() {
        return isMSPAdminOnOtherOrg;
    }

    public boolean isAMP() {
        return isAMP;
    }

    public boolean isSlave() {
        return isSlave;
    }

    public boolean isMSSQLSlave() {
        return isMSSQLSlave;
    }

    public boolean isWindows() {
        return isWindows;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public boolean isMSSQL() {
        return isMSSQL;
    }

    public boolean isImportedUser() {
        return isImportedUser;
    }

    public boolean isAuthorizedAdmin() {
        return isAuthorizedAdmin;
    }

    public boolean isPGSQL() {
        return isPGSQL;
    }

    public boolean isPAM() {
        return isPAM;
    }

    public boolean isRAMLicensed() {
        return isRAMLicensed;
    }

    public boolean isSSHLicensed() {
        return isSSHLicensed;
    }

    public boolean isMSPOrgInThread() {
        return isMSPOrgInThread;
    }

    public boolean isROServer() {
        return isROServer;
    }

    public boolean isPMPOnly() {
        return isPMPOnly;
    }

    /**
     * The check is an exact, case-sensitive match through List.contains, and a null role list
     * gives false.
     */
    public boolean isRoleAvailable(String roleName) {
        return userRoles != null && userRoles.contains(roleName);
    }

    /**
     * Only the exact string "&&" requests an all-match, and any other operation, including null or
     * "||", means an any-match. With an empty roleNames list, "&&" returns true and any other
     * operation returns false; with roles [A, B], the names [A, C] give false under "&&" and true
     * otherwise.
     */
    public boolean isRoleAvailable(List<String> roleNames, String operation) {
        if (userRoles == null) {
            return false;
        }
        return "&&".equals(operation)
                ? roleNames.stream().allMatch(userRoles::contains)
                : roleNames.stream().anyMatch(userRoles::contains);
    }

    /**
     * A string made only of spaces counts as valid, since only null and zero length are rejected.
     */
    public static boolean isValid(String value) {
        return value != null && !value.isEmpty();
    }

}
