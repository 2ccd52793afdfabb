/*
 * Computes and stores zero trust scores and serves the settings and queries behind them.
 * Administration requests go through updateWeights and updateConfiguration, which validate,
 * persist through save and audit. Scoring starts at sign-in in generateUserAuthTrustScore, or in
 * the updateAgent methods when an agent reports. Each builds a map of check name to outcome, score
 * sums the weights of passing checks while filling details, and saveScore upserts one row per user
 * or resource. Both user paths end in updateUserTrustScore, so the combined score follows every
 * change. Agents receive query sets, which are resent when checkToAddOsQueryJson finds them stale.
 */
package com.adventnet.passtrix.zerotrust;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.utils.BulkPasswordChangeUtil;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.time.LocalTime;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.*;

/**
 * Zero trust scores of users and devices.
 *
 * A score is the sum of the weights (Ptrx_*TrustScoreWeight, one row each, 0 to 100 together) of
 * the checks that pass: at sign-in for the user (Ptrx_UserAuthTrustScore), from the agent's
 * osquery answers for the user's computer and for a resource (Ptrx_DeviceTrustScore); the user's
 * trust score (Ptrx_UserTrustScore) is the mean of the user's sign-in and computer scores. Each
 * score row keeps the checks and their outcome (DETAILS, JSON). The settings the checks compare
 * with (trusted addresses, blocked software, ports...) are JSON kept in Ptrx_Configuration
 * (ZT_USERAUTH_CONF, ZT_USERDEVICE_CONF, ZT_DEVICE_CONF), the agents' queries under
 * ZT_OSQUERY_<type> with the time they last changed (ZT_OSQUERY_TIME). Sign-in hours per user
 * group are Ptrx_LogonTimeConfig rows.
 */
public class ZeroTrustUtil {

    private static final Logger LOGGER = Logger.getLogger(ZeroTrustUtil.class.getName());

    /** Request parameter (as the trust score form names it) to weight column, per weight table. */
    private static final String[][] USER_WEIGHTS = {{"no_signin_attempts", "SignIn_Attempts"}, {"has_strong_password", "Password_Strength"}, {"non_office_signin", "SignIn_Time"}, {"signin_ip", "SignIn_IP"}, {"signin_device", "SignIn_Device"}, {"privileged_group", "Privileged_Group"}}; //No I18N
    private static final String[][] DEVICE_CHECK_WEIGHTS = {{"password_protected", "Password_Protected"}, {"os_version", "OS_Version"}, {"plugin_addon_extension", "Plugin_Addon_Extension"}, {"application_package", "Application_Package"}, {"process_services", "Process_Services"}, {"av_software", "AV_Software"}, {"firewall", "Firewall_Enabled"}, {"open_ports", "Open_Ports"}, {"secure_boot", "Secure_Boot"}, {"driver_integrity", "Driver_Integrity"}, {"PE_agent", "PE_Agent"}}; //No I18N
    /**
     * The resource weights are the eleven computer checks plus session recording and access
     * control, thirteen columns in all. With no stored row, each defaults to 100 / 13 = 7.
     */
    private static final String[][] DEVICE_WEIGHTS = concat(DEVICE_CHECK_WEIGHTS, new String[][] {{"session_record", "Session_Recording"}, {"privileged_group", "Privileged_Group"}}); //No I18N
    private static final String[][] NETWORK_WEIGHTS = {{"geo_location", "Geo_Location"}, {"vpn_access", "VPN_Access"}, {"app_server", "App_Server"}}; //No I18N

    /** How an osquery answer passes a check: it has rows, it has none, or none of its names is in the setting's block list. */
    private static final Map<String, String> CHECK_RULES = new HashMap<String, String>();

    static {
        // Rule values work as follows. "rows" passes when the answer has any row, and "none" when
        // the answer is given but empty. "answer" passes when the agent sent anything at all.
        // "allow:" and "block:" name the comma-separated setting that deviceChecks compares row
        // values with.
        String[][] rules = {{"password_protected", "rows"}, {"os_version", "allow:allowed_os_versions"}, {"plugin_addon_extension", "block:blocked_extensions"}, {"application_package", "block:blocked_applications"}, //No I18N
            {"process_services", "block:blocked_processes"}, {"av_software", "rows"}, {"firewall", "rows"}, {"open_ports", "block:blocked_ports"}, {"secure_boot", "rows"}, {"driver_integrity", "none"}, {"PE_agent", "answer"}}; //No I18N
        for (String[] rule : rules) {
            // Kept in a HashMap, so deviceChecks visits the rules, and writes their details, in no
            // fixed order.
            CHECK_RULES.put(rule[0], rule[1]);
        }
    }

    private static String[][] concat(String[][] a, String[][] b) {
        // Copies a's references and appends b's; the inner pairs are shared, not cloned.
        String[][] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
    }

    private static Row firstRow(String table, Criteria criteria) {
        try {
            DataObject dataObject = PersistenceHandler.getObjects(table, criteria);
            // Returns null both when nothing matches and when the read fails, so callers treat a
            // read error as an absent row.
            return dataObject.containsTable(table) ? dataObject.getFirstRow(table) : null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading " + table, e);
            return null;
        }
    }

    private static JSONObject result(boolean status, String message) {
        // Every request handler answers with this {status, message} shape.
        return new JSONObject().put("status", status).put("message", message); //No I18N
    }

    /** Sets the values on the first row of table matching key (every row when key is null), or adds one. */
    private static void save(String table, Criteria key, Map<String, Object> values) throws DataAccessException {
        DataObject dataObject = PersistenceHandler.getObjects(table, key);
        // An existing row is changed in place and updated; otherwise a new row gets the values.
        // The values must therefore include the key columns, since the key criteria are never
        // copied into a new row.
        Row row = dataObject.containsTable(table) ? dataObject.getFirstRow(table) : new Row(table);
        row.setAll(values);
        if (dataObject.containsTable(table)) {
            dataObject.updateRow(row);
        } else {
            dataObject.addRow(row);
        }
        PersistenceHandler.update(dataObject);
    }

    private static void setConfiguration(String key, String value) throws DataAccessException {
        Map<String, Object> values = new HashMap<String, Object>();
        // CONFKEY is included in the values so that a first save creates the row with its key.
        values.put("CONFKEY", key);
        values.put("CONFVALUE", value);
        save("Ptrx_Configuration", eq("Ptrx_Configuration", "CONFKEY", key), values);
    }

    private static JSONObject configuration(String key) {
        String value = PMPUtils.getConfiguration(key);
        // A missing or empty setting gives an empty object, so readers use opt lookups and get
        // defaults. A stored value that is not a JSON object throws.
        return value != null && !value.isEmpty() ? new JSONObject(value) : new JSONObject();
    }

    // ------------------------------------------------------------------ weights

    /** The weights of the table, by request parameter name; equal shares of 100 when none are stored. */
    private static Map<String, Integer> weights(String table, String[][] names) {
        Map<String, Integer> weights = new LinkedHashMap<String, Integer>();
        Row row = firstRow(table, null);
        for (String[] name : names) {
            Object weight = row != null ? row.get(name[1]) : null;
            // Stored values win. Otherwise integer division gives each of n checks 100 / n, e.g.
            // six user weights of 16 each, totalling 96. A missing row and a null column both fall
            // back to the default.
            weights.put(name[0], weight instanceof Number ? ((Number) weight).intValue() : 100 / names.length);
        }
        return weights;
    }

    /** Stores the weights the request gives (whole numbers from 0, together at most 100) and audits it. */
    private static JSONObject updateWeights(HttpServletRequest request, String table, String[][] names, String auditOperation) {
        Map<String, Object> values = new HashMap<String, Object>();
        int total = 0;
        for (String[] name : names) {
            String weight = request.getParameter(name[0]);
            // Accepts one to three digits only, so negatives, decimals and blanks are rejected.
            // The first bad parameter stops the update and is named in the message.
            if (weight == null || !weight.trim().matches("[0-9]{1,3}")) { //No I18N
                return result(false, I18NUserUtil.getMsg("java.ZeroTrustUtil.Invalid_weight", name[0])); //No I18N
            }
            total += Integer.parseInt(weight.trim());
            values.put(name[1], Integer.valueOf(weight.trim()));
        }
        // Checked only after all parameters parse, so 40, 40 and 30 fail together at 110. Values
        // up to 999 each pass the pattern but fail here unless the sum stays within 100.
        if (total > 100) {
            return result(false, I18NUserUtil.getMsg("java.ZeroTrustUtil.Weights_exceed_100")); //No I18N
        }
        try {
            // With no key, whichever row getObjects returns first is updated, so the weights live
            // in a single row. Every weight column is written each time.
            save(table, null, values);
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), PasstrixliteUtil.getUserName(request), ClientUtil.getRemoteHost(request), auditOperation, table); //No I18N
            return result(true, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully")); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while storing " + table, e);
            return result(false, I18NUserUtil.getMsg("java.ZeroTrustUtil.Settings_not_updated")); //No I18N
        }
    }

    public static JSONObject updateUserTrustWeight(HttpServletRequest request) {
        return updateWeights(request, "Ptrx_UserTrustScoreWeight", USER_WEIGHTS, AuditConstants.userTrustScoreWeightage);
    }

    public static JSONObject updateUserDeviceTrustWeight(HttpServletRequest request) {
        // Users' computers are weighed on the eleven agent checks only, not on session recording
        // or access control.
        return updateWeights(request, "Ptrx_UserDeviceTrustScoreWeight", DEVICE_CHECK_WEIGHTS, AuditConstants.userTrustScoreWeightage);
    }

    public static JSONObject updateDeviceTrustWeight(HttpServletRequest request) {
        return updateWeights(request, "Ptrx_DeviceTrustScoreWeight", DEVICE_WEIGHTS, AuditConstants.resourceTrustScoreWeightage);
    }

    public static JSONObject updateNetworkTrustWeight(HttpServletRequest request) {
        return updateWeights(request, "Ptrx_NetworkTrustScoreWeight", NETWORK_WEIGHTS, AuditConstants.userTrustScoreWeightage);
    }

    // ------------------------------------------------------------------ settings of the checks

    public static JSONObject getZTUserAuthConfigurationModel() {
        return configuration("ZT_USERAUTH_CONF"); //No I18N
    }

    public static JSONObject getZTUserDeviceConfigurationModel() {
        return configuration("ZT_USERDEVICE_CONF"); //No I18N
    }

    public static JSONObject getZTDeviceConfigurationModel() {
        return configuration("ZT_DEVICE_CONF"); //No I18N
    }

    /** {userAuth, userDevice, device}: the three settings. */
    public static JSONObject getZTConfigurationModel(HttpServletRequest request) {
        return new JSONObject().put("userAuth", getZTUserAuthConfigurationModel()).put("userDevice", getZTUserDeviceConfigurationModel()).put("device", getZTDeviceConfigurationModel()); //No I18N
    }

    /** Stores the request's parameters (but the request type) as the settings under key, and audits it. */
    private static JSONObject updateConfiguration(HttpServletRequest request, String key, String auditOperation) {
        JSONObject conf = new JSONObject();
        for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
            // Every other parameter is kept as a string with only its first value. The new object
            // replaces the stored settings whole, so a field left out of the request is dropped.
            if (!"requestType".equals(parameter.getKey()) && parameter.getValue().length > 0) { //No I18N
                conf.put(parameter.getKey(), parameter.getValue()[0]);
            }
        }
        try {
            setConfiguration(key, conf.toString());
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), PasstrixliteUtil.getUserName(request), ClientUtil.getRemoteHost(request), auditOperation, key); //No I18N
            return result(true, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully")); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while storing " + key, e);
            return result(false, I18NUserUtil.getMsg("java.ZeroTrustUtil.Settings_not_updated")); //No I18N
        }
    }

    public static JSONObject updateUserAuthConf(HttpServletRequest request) {
        return updateConfiguration(request, "ZT_USERAUTH_CONF", AuditConstants.userTrustConfiguration); //No I18N
    }

    public static JSONObject updateUserDeviceConf(HttpServletRequest request) {
        return updateConfiguration(request, "ZT_USERDEVICE_CONF", AuditConstants.userTrustConfiguration); //No I18N
    }

    public static JSONObject updateDeviceConf(HttpServletRequest request) {
        return updateConfiguration(request, "ZT_DEVICE_CONF", AuditConstants.resourceTrustConfiguration); //No I18N
    }

    /** {groups: [{groupId, groupName}]}: the user groups a sign-in time can be set for. */
    public static JSONObject getZTConfUserGroups() {
        JSONArray groups = new JSONArray();
        try {
            // A raw map of group id to name. A failure is logged and yields an empty groups array
            // rather than an error.
            HashMap hash = BulkPasswordChangeUtil.getUserGroupHash();
            for (Object id : hash.keySet()) {
                groups.put(new JSONObject().put("groupId", id).put("groupName", hash.get(id))); //No I18N
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getZTConfUserGroups", e);
        }
        return new JSONObject().put("groups", groups); //No I18N
    }

    // ------------------------------------------------------------------ sign-in hours of user groups

    /** Stores the sign-in hours (fromTime, toTime HH:mm) of the user group (groupId) and whether they apply (isEnabled). */
    private static JSONObject saveManageTime(HttpServletRequest request, Long configId) {
        String from = request.getParameter("fromTime"); //No I18N
        String to = request.getParameter("toTime"); //No I18N
        String group = request.getParameter("groupId"); //No I18N
        // Both times must look like HH:mm with an hour starting 0 to 2, and the group id must be
        // all digits. Any missing parameter fails with the same message.
        if (from == null || to == null || group == null || !from.matches("[0-2][0-9]:[0-5][0-9]") || !to.matches("[0-2][0-9]:[0-5][0-9]") || !group.matches("[0-9]+")) { //No I18N
            return result(false, I18NUserUtil.getMsg("java.ZeroTrustUtil.Invalid_signin_time")); //No I18N
        }
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("UserGroup_ID", Long.valueOf(group));
        // Stored as one space-separated string, which isWithinSignInHours splits back into start
        // and end.
        values.put("LogonTime", from + " " + to);
        // Any value other than false, including an absent parameter, enables the hours.
        values.put("Enabled", !"false".equalsIgnoreCase(request.getParameter("isEnabled"))); //No I18N
        try {
            // Adding looks up Config_ID -1, which matches no row, so save inserts. Editing updates
            // the matching row, or inserts when the id has none.
            save("Ptrx_LogonTimeConfig", eq("Ptrx_LogonTimeConfig", "Config_ID", configId != null ? configId : -1L), values);
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), PasstrixliteUtil.getUserName(request), ClientUtil.getRemoteHost(request), AuditConstants.userTrustConfiguration, from + " " + to); //No I18N
            return result(true, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully")); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while storing a sign-in time", e);
            return result(false, I18NUserUtil.getMsg("java.ZeroTrustUtil.Settings_not_updated")); //No I18N
        }
    }

    public static JSONObject addManageTime(HttpServletRequest request) {
        return saveManageTime(request, null);
    }

    public static JSONObject editManageTime(HttpServletRequest request) {
        String configId = request.getParameter("CONFIG_ID"); //No I18N
        // A missing or non-numeric CONFIG_ID is reported as an invalid time without touching
        // storage.
        return configId != null && configId.matches("[0-9]+") ? saveManageTime(request, Long.valueOf(configId)) : result(false, I18NUserUtil.getMsg("java.ZeroTrustUtil.Invalid_signin_time")); //No I18N
    }

    /** Deletes the sign-in hours and returns the message to show. */
    public static String deleteManageTime(String[] configIds, String userName, String ipAddress) {
        try {
            List<Long> ids = new ArrayList<Long>();
            for (String id : configIds) {
                // A non-numeric id throws here, before anything is deleted, and the catch returns
                // the failure message.
                ids.add(Long.valueOf(id));
            }
            // One IN criteria removes all the ids together; the audit then records the parsed id
            // list.
            PersistenceHandler.delete(new Criteria(new Column("Ptrx_LogonTimeConfig", "Config_ID"), ids.toArray(), QueryConstants.IN));
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.userTrustConfiguration, ids.toString()); //No I18N
            return I18NUserUtil.getMsg("java.ZeroTrustUtil.Signin_time_deleted"); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in deleteManageTime", e);
            return I18NUserUtil.getMsg("java.ZeroTrustUtil.Signin_time_not_deleted"); //No I18N
        }
    }

    /** Whether now is within the enabled sign-in hours of one of the user's groups (true when none are set). */
    private static boolean isWithinSignInHours(Long userId) {
        boolean anySet = false;
        LocalTime now = LocalTime.now();
        for (Long group : PMPUtils.getUserGroupId(userId)) {
            // Only the first enabled row of each group counts; disabled rows are ignored as if
            // unset.
            Row row = firstRow("Ptrx_LogonTimeConfig", eq("Ptrx_LogonTimeConfig", "UserGroup_ID", group).and(eq("Ptrx_LogonTimeConfig", "Enabled", Boolean.TRUE)));
            if (row != null && row.get("LogonTime") != null) {
                anySet = true;
                String[] hours = row.get("LogonTime").toString().trim().split("\\s+");
                // Both ends are inclusive: with 09:00 18:00, both 09:00 and 18:00 pass and 18:01
                // does not. One matching group is enough.
                if (!now.isBefore(LocalTime.parse(hours[0])) && !now.isAfter(LocalTime.parse(hours[1]))) {
                    return true;
                }
            }
        }
        // Reached when no group matched. Returns true only if none of the user's groups had
        // enabled hours, so users without hours always pass.
        return !anySet;
    }

    // ------------------------------------------------------------------ scores

    private static int score(Map<String, Integer> weights, Map<String, Boolean> checks, JSONArray details) {
        int score = 0;
        for (Map.Entry<String, Boolean> check : checks.entrySet()) {
            // A check with no weight counts 0 but still appears in details, so the details list
            // every evaluated check with its outcome.
            int weight = weights.getOrDefault(check.getKey(), 0);
            score += check.getValue() ? weight : 0;
            details.put(new JSONObject().put("name", check.getKey()).put("weight", weight).put("status", check.getValue())); //No I18N
        }
        return score;
    }

    private static void saveScore(String table, String idColumn, Long id, int score, JSONArray details) throws DataAccessException {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(idColumn, id);
        // The score is written as a string; updateUserTrustScore parses it back with
        // Integer.valueOf.
        values.put("Score", String.valueOf(score));
        values.put("Details", details.toString());
        // Upserts keyed by the id column, so each user or resource keeps one score row that is
        // rewritten on every scoring.
        save(table, eq(table, idColumn, id), values);
    }

    /** The user's trust score: the mean of the sign-in and computer scores there are. */
    private static void updateUserTrustScore(Long userId) throws DataAccessException {
        List<Integer> scores = new ArrayList<Integer>();
        for (String table : new String[] {"Ptrx_UserAuthTrustScore", "Ptrx_UserDeviceTrustScore"}) { //No I18N
            Row row = firstRow(table, eq(table, "User_ID", userId));
            if (row != null && row.get("Score") != null) {
                // Only scores already stored count, so a user scored only at sign-in gets that
                // score alone.
                scores.add(Integer.valueOf(row.get("Score").toString()));
            }
        }
        int total = 0;
        for (int score : scores) {
            total += score;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User_ID", userId);
        // Integer mean: sign-in 75 and computer 50 give 62. With neither row present, the user
        // score is 0.
        values.put("Score", String.valueOf(scores.isEmpty() ? 0 : total / scores.size()));
        save("Ptrx_UserTrustScore", eq("Ptrx_UserTrustScore", "User_ID", userId), values);
    }

    /**
     * Scores the sign-in that just passed: no failed sign-ins waiting (AaaAccBadLoginStatus), a
     * login password policy of 60% strength or more, within the sign-in hours, from a trusted
     * address (the trusted_ips setting, comma separated beginnings; any when empty), from a
     * computer with the agent, not a super admin.
     */
    public static void generateUserAuthTrustScore(Long userId, HttpServletRequest request) {
        try {
            Map<String, Boolean> checks = new LinkedHashMap<String, Boolean>();
            Object accountId = PersistenceHandler.getAaaAccountId(userId);
            // Passes only when no bad-login status row exists for the user's account.
            checks.put("no_signin_attempts", firstRow("AaaAccBadLoginStatus", eq("AaaAccBadLoginStatus", "ACCOUNT_ID", accountId)) == null); //No I18N
            Long policyId = com.adventnet.passtrix.user.util.UserUtil.getPolicyId(PersistenceHandler.getUserPolicy(userId));
            // Fails when the user has no resolvable policy; otherwise the policy's strength
            // percentage must be 60 or more.
            checks.put("has_strong_password", policyId != null && PasswordPolicyUtil.getPolicyStrengthPercentage(policyId) >= 60); //No I18N
            checks.put("non_office_signin", isWithinSignInHours(userId)); //No I18N
            String trusted = getZTUserAuthConfigurationModel().optString("trusted_ips"); //No I18N
            String address = ClientUtil.getRemoteIPAddress(request);
            // An empty setting trusts every address. Otherwise each comma-separated entry is a
            // prefix, and an address starting with any entry is trusted. Blank entries and a null
            // address never match.
            boolean trustedAddress = trusted.trim().isEmpty();
            for (String prefix : trusted.split(",")) {
                trustedAddress |= !prefix.trim().isEmpty() && address != null && address.startsWith(prefix.trim());
            }
            checks.put("signin_ip", trustedAddress); //No I18N
            // Passes when the agent has posted any osquery response tagged with this user id.
            checks.put("signin_device", firstRow("Ptrx_ZTAgentOSQueryResponse", eq("Ptrx_ZTAgentOSQueryResponse", "USERID", userId)) != null); //No I18N
            // Super admins fail this check and so lose its weight.
            checks.put("privileged_group", !ResourceUtils.isSuperAdmin(userId)); //No I18N
            JSONArray details = new JSONArray();
            // score fills details as it runs, so it is evaluated before saveScore writes them. The
            // combined user score is then refreshed from the row just written.
            saveScore("Ptrx_UserAuthTrustScore", "User_ID", userId, score(weights("Ptrx_UserTrustScoreWeight", USER_WEIGHTS), checks, details), details);
            updateUserTrustScore(userId);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in generateUserAuthTrustScore", e);
        }
    }

    /** The outcome of the computer checks on the agent's osquery answers (each a list of rows by check name). */
    private static Map<String, Boolean> deviceChecks(JSONObject answers, JSONObject conf) {
        Map<String, Boolean> checks = new LinkedHashMap<String, Boolean>();
        // Every rule is evaluated on every report, so the checks always hold all eleven names,
        // even for queries the agent did not answer.
        for (Map.Entry<String, String> rule : CHECK_RULES.entrySet()) {
            // A missing answer gives null rows. It then fails the rows and none rules and counts
            // as having no rows elsewhere.
            JSONArray rows = answers.optJSONArray(rule.getKey());
            boolean hasRows = rows != null && rows.length() > 0;
            boolean pass;
            if ("rows".equals(rule.getValue())) { //No I18N
                pass = hasRows;
            } else if ("none".equals(rule.getValue())) { //No I18N
                pass = rows != null && !hasRows;
            } else if ("answer".equals(rule.getValue())) { //No I18N
                // Passes whenever the agent sent any answer at all, whatever the rows.
                pass = !answers.isEmpty();
            } else {
                boolean block = rule.getValue().startsWith("block:"); //No I18N
                List<String> listed = new ArrayList<String>();
                // The setting key follows the colon, e.g. block:blocked_ports reads blocked_ports.
                // Names are trimmed and lowercased, and blanks are dropped.
                for (String name : conf.optString(rule.getValue().substring(rule.getValue().indexOf(':') + 1)).split(",")) {
                    if (!name.trim().isEmpty()) {
                        listed.add(name.trim().toLowerCase());
                    }
                }
                boolean anyListed = false;
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    for (String key : row != null ? row.keySet() : Collections.<String>emptySet()) {
                        // Every column of every row is compared, lowercased, with the list. A
                        // listed 3389 therefore matches a port value of 3389 whichever column
                        // holds it.
                        anyListed |= listed.contains(String.valueOf(row.get(key)).toLowerCase());
                    }
                }
                // A block rule passes when nothing is listed. An allow rule passes when some value
                // is listed, or, with an empty allow list, when the answer has any rows.
                pass = block ? !anyListed : (listed.isEmpty() ? hasRows : anyListed);
            }
            checks.put(rule.getKey(), pass);
        }
        return checks;
    }

    /** Scores the user's computer from its agent's osquery answers, and the user's trust score with it. */
    public static void updateAgentUserTrustScore(long userId, JSONObject answers) {
        try {
            JSONArray details = new JSONArray();
            // Uses the user-computer settings and weights, which have no session_record or
            // privileged_group entries.
            int score = score(weights("Ptrx_UserDeviceTrustScoreWeight", DEVICE_CHECK_WEIGHTS), deviceChecks(answers, getZTUserDeviceConfigurationModel()), details);
            saveScore("Ptrx_UserDeviceTrustScore", "User_ID", userId, score, details);
            updateUserTrustScore(userId);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateAgentUserTrustScore", e);
        }
    }

    /** Scores the resource from its agent's osquery answers, whether its sessions are recorded and whether its passwords are under access control. */
    public static void updateAgentResourceTrustScore(long resourceId, JSONObject answers) {
        try {
            // Starts from the computer checks evaluated against the resource settings, then adds
            // the two resource-only checks.
            Map<String, Boolean> checks = deviceChecks(answers, getZTDeviceConfigurationModel());
            ResourceDetails resource = ResourceUtils.getResourceDetails(resourceId);
            // Passes when web or gateway recording is on for the resource, or web session
            // recording is enabled globally. An unknown resource fails.
            checks.put("session_record", resource != null && (resource.getWebSessionRecording() || resource.getGatewaySessionRecording() || PMPUtils.isSettingEnabled("WEB_SESSION_RECORDING"))); //No I18N
            // Fails when the resource's access control id is 0.
            checks.put("privileged_group", AccessControlUtils.getResourceAccessControlId(resourceId) != 0); //No I18N
            JSONArray details = new JSONArray();
            // Resource scores feed no user score; only the resource's row is written.
            saveScore("Ptrx_DeviceTrustScore", "Resource_ID", resourceId, score(weights("Ptrx_DeviceTrustScoreWeight", DEVICE_WEIGHTS), checks, details), details);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateAgentResourceTrustScore", e);
        }
    }

    /** The checks behind a score ([{name, weight, status}]): 1 the user's sign-in, 2 the user's computer, 3 a resource. */
    public static JSONArray getScoreJSOn(long kind, Long id) {
        // Kinds 1 and 2 read the user tables by User_ID, and kind 3 reads the resource table by
        // Resource_ID.
        String table = kind == 1 ? "Ptrx_UserAuthTrustScore" : kind == 2 ? "Ptrx_UserDeviceTrustScore" : "Ptrx_DeviceTrustScore"; //No I18N
        Row row = firstRow(table, eq(table, kind == 3 ? "Resource_ID" : "User_ID", id));
        // No row, or no details, gives an empty array, never null.
        return row != null && row.get("Details") != null ? new JSONArray(row.get("Details").toString()) : new JSONArray();
    }

    // ------------------------------------------------------------------ the agents' queries

    /** The stored queries for agents of this type (USERWINDOWS, LINUX...): {queryJson} or empty for the built-in ones. */
    public static JSONObject getOSQueryJSOn(String type) {
        JSONObject stored = configuration("ZT_OSQUERY_" + type); //No I18N
        // Without a queryJson entry the stored setting is ignored and an empty object is returned.
        return stored.has("queryJson") ? stored : new JSONObject(); //No I18N
    }

    /** When the stored queries last changed; null when none are stored. */
    public static Timestamp getOSQueryTimeStampJSOn() {
        String time = PMPUtils.getConfiguration("ZT_OSQUERY_TIME"); //No I18N
        // The setting holds milliseconds since the epoch as digits; anything else gives null.
        return time != null && time.matches("[0-9]+") ? new Timestamp(Long.parseLong(time)) : null; //No I18N
    }

    /** Whether the agent, whose queries are of the given time ("_" or none when it has none), should be sent the queries again. */
    public static boolean checkToAddOsQueryJson(String agentQueryTime) {
        Timestamp stored = getOSQueryTimeStampJSOn();
        // A missing, blank or "_" time always triggers sending the queries.
        if (agentQueryTime == null || agentQueryTime.trim().isEmpty() || "_".equals(agentQueryTime.trim())) { //No I18N
            return true;
        }
        try {
            // The agent's time must be in yyyy-mm-dd hh:mm:ss form. A stored time newer than it
            // triggers a resend; an equal or missing stored time does not, and an unparsable agent
            // time always resends.
            return stored != null && Timestamp.valueOf(agentQueryTime.trim()).before(stored);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    private static JSONObject queries(String... nameAndQuery) {
        JSONObject queries = new JSONObject();
        // Takes its arguments as name, query pairs; a trailing unpaired argument is ignored.
        for (int i = 0; i + 1 < nameAndQuery.length; i += 2) {
            queries.put(nameAndQuery[i], nameAndQuery[i + 1]);
        }
        return queries;
    }

    /** The built-in osquery checks of a Windows computer, by check name. */
    public static JSONObject constructAgentOSQueryWinJSON() {
        // The yes/no checks select a row only when a security center status is Good, so their rows
        // rule passes on Good alone. driver_integrity lists unsigned drivers and passes only when
        // none come back.
        return queries("password_protected", "SELECT 1 AS ok FROM windows_security_center WHERE user_account_control = 'Good'", //No I18N
                "os_version", "SELECT name, version, build FROM os_version", //No I18N
                "plugin_addon_extension", "SELECT name FROM chrome_extensions", //No I18N
                "application_package", "SELECT name FROM programs", //No I18N
                "process_services", "SELECT name FROM services WHERE status = 'RUNNING'", //No I18N
                "av_software", "SELECT 1 AS ok FROM windows_security_center WHERE antivirus = 'Good'", //No I18N
                "firewall", "SELECT 1 AS ok FROM windows_security_center WHERE firewall = 'Good'", //No I18N
                "open_ports", "SELECT DISTINCT port FROM listening_ports WHERE address NOT IN ('127.0.0.1', '::1')", //No I18N
                "secure_boot", "SELECT 1 AS ok FROM secureboot WHERE secure_boot = 1", //No I18N
                "driver_integrity", "SELECT description FROM drivers WHERE signed = 0"); //No I18N
    }

    /** The built-in osquery checks of a Linux computer, by check name. */
    public static JSONObject constructAgentOSQueryLinJSON() {
        // Reads packages from both deb and rpm tables, and treats a running clamd or freshclam
        // process as antivirus.
        return queries("password_protected", "SELECT username FROM shadow WHERE password_status = 'active' LIMIT 1", //No I18N
                "os_version", "SELECT name, version, build FROM os_version", //No I18N
                "plugin_addon_extension", "SELECT name FROM chrome_extensions", //No I18N
                "application_package", "SELECT name FROM deb_packages UNION SELECT name FROM rpm_packages", //No I18N
                "process_services", "SELECT name FROM processes", //No I18N
                "av_software", "SELECT name FROM processes WHERE name IN ('clamd', 'freshclam')", //No I18N
                "firewall", "SELECT chain FROM iptables LIMIT 1", //No I18N
                "open_ports", "SELECT DISTINCT port FROM listening_ports WHERE address NOT IN ('127.0.0.1', '::1')", //No I18N
                "secure_boot", "SELECT 1 AS ok FROM secureboot WHERE secure_boot = 1", //No I18N
                "driver_integrity", "SELECT name FROM kernel_modules WHERE status != 'Live'"); //No I18N
    }

    /** A user's Windows computer: the computer checks and the signed-in user's browser extensions. */
    public static JSONObject constructAgentOSQueryUserWinJSON() {
        // Returns the Windows set with plugin_addon_extension overwritten. put changes the freshly
        // built object and returns it.
        return constructAgentOSQueryWinJSON().put("plugin_addon_extension", "SELECT name FROM chrome_extensions WHERE uid IN (SELECT uid FROM logged_in_users)"); //No I18N
    }

    /** A user's Linux computer: the computer checks and the signed-in user's browser extensions. */
    public static JSONObject constructAgentOSQueryUserLinJSON() {
        return constructAgentOSQueryLinJSON().put("plugin_addon_extension", "SELECT name FROM chrome_extensions WHERE uid IN (SELECT uid FROM logged_in_users)"); //No I18N
    }
}
