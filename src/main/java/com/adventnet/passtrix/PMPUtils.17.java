package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class PMPUtils {

    private static Logger log = Logger.getLogger(PMPUtils.class.getName());

    @FunctionalInterface
    public interface MethodDelegation {
        Object callThisMethod(Object... params) throws Exception;
    }

    /*
     * To remove addon mapping if they already exist for a web session.
     * @param webSessionId
     * @return void
     */

    public static void removeAddonMappingIfExists(Long webSessionId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_SessionIdMapping", "WEB_SESSIONID"), webSessionId,
                    0);

            DataObject dobj = PersistenceHandler.persistence.get("Ptrx_SessionIdMapping", criteria);

            // Only the first mapping row is cleaned up, but the delete below removes every mapping
            // for this web session.
            if (dobj.containsTable("Ptrx_SessionIdMapping")) {
                long addonSessionId = dobj.getFirstRow("Ptrx_SessionIdMapping").getLong("ADDON_SESSIONID");
                // The session is closed and its auth keys are deleted before the mapping. If an
                // earlier step throws, the mapping is kept and the error is only logged.
                AMPConnector.ampAccess.moveAllUnclosedSessions(String.valueOf(addonSessionId));
                PMPAPIUtil.closeAccSession(addonSessionId);
                Criteria authKeycriteria = new Criteria(Column.getColumn("Ptrx_MobileAuthKey", "SESSION_ID"),
                        Long.valueOf(addonSessionId), 0);
                PersistenceHandler.delete(authKeycriteria);
                PersistenceHandler.delete(criteria);

            }

        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /*
     * To create mapping for addon session with web session
     * @param addonSessionId
     * @param webSessionId
     * @param clientType
     * @return void
     */

    public static void createMappingForAddonSession(Long addonSessionId, Long webSessionId, int clientType)
            throws DataAccessException {

        DataObject newDO = PersistenceHandler.getNewDO();

        // A new row is added without checking for an existing mapping. If duplicates exist, the
        // lookups below use only the first row.
        Row mappingRow = new Row("Ptrx_SessionIdMapping");
        mappingRow.set("ADDON_SESSIONID", addonSessionId);
        mappingRow.set("WEB_SESSIONID", webSessionId);
        mappingRow.set("CLIENT_TYPE", Integer.valueOf(clientType));
        newDO.addRow(mappingRow);
        PersistenceHandler.persistence.update(newDO);

    }

    /*
     * To check whether addon session id is active or not
     * @param addonSessionId
     * @return boolean
     */

    public static boolean isAddonSessionActive(Long addonSessionId) {

        try {

            Criteria crit = new Criteria(new Column("Ptrx_SessionIdMapping", "ADDON_SESSIONID"), addonSessionId,
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SessionIdMapping", crit);
            // A missing mapping and a lookup error both count as inactive.
            if (!dataObj.containsTable("Ptrx_SessionIdMapping")) {
                return false;
            } else {
                Long webSessionId = dataObj.getFirstRow("Ptrx_SessionIdMapping").getLong("WEB_SESSIONID");
                return AuditUtils.isSessionActive(webSessionId);
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception in isAddonSessionActive", ex);
            return false;
        }
    }

    /*
     * To get web session id from the given addon session id
     * @param addonSessionId
     * @return long
     */
    public static long getWebSessionFromAddonSession(Long addonSessionId) {

        try {

            Criteria crit = new Criteria(new Column("Ptrx_SessionIdMapping", "ADDON_SESSIONID"), addonSessionId,
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SessionIdMapping", crit);
            // 0 means no mapping was found or the lookup failed.
            if (!dataObj.containsTable("Ptrx_SessionIdMapping")) {
                return 0L;
            } else {
                return dataObj.getFirstRow("Ptrx_SessionIdMapping").getLong("WEB_SESSIONID");
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception in isAddonSessionActive", ex);
            return 0L;
        }
    }

    /*
     * To check whether web session id is associated with any addon session id or
     * not
     * @param webSession
     * @return boolean
     */
    public static boolean isWebSessionAssociateWithAddonSession(Long webSession) {
        try {
            Criteria crit = new Criteria(new Column("Ptrx_SessionIdMapping", "WEB_SESSIONID"), webSession,
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SessionIdMapping", crit);
            if (!dataObj.containsTable("Ptrx_SessionIdMapping")) {
                return false;
            } else {
                Long addonSessionId = dataObj.getFirstRow("Ptrx_SessionIdMapping").getLong("ADDON_SESSIONID");
                return addonSessionId != null;
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage());
            return false;
        }
    }

    /*
     * To return the resource URL and the web/gateway session recording settings
     * of the given resource for the current web session.
     */

    public static JSONObject getRecordingSettingsOfResource(Long resourceId, HttpServletRequest request) {

        // getSession() creates a session if none exists. A missing attribute becomes the string
        // "null" here.
        String JsessionId = String.valueOf((Object) request.getSession().getAttribute("JSESSIONIDSSO"));
        Long webSessionId = AuditUtils.getSessionIdFromSSO(JsessionId);
        ResourceDetails resourceDetails = null;
        Boolean webSession = false, gatewaySession = false;
        try {

            resourceDetails = ResourceUtils.getResourceDetails(resourceId);
            if (resourceDetails == null) {
                return null;
            }
            Boolean isAddonLogin = false;
            // A flag is false only when that kind of recording is on for the resource and this web
            // session has no addon mapping. When neither recording is on, both flags are true.
            if (!resourceDetails.getWebSessionRecording() && !resourceDetails.getGatewaySessionRecording()) {
                webSession = true;
                gatewaySession = true;
            } else {
                isAddonLogin = isWebSessionAssociateWithAddonSession(webSessionId);
                webSession = resourceDetails.getWebSessionRecording() ? isAddonLogin : true;
                gatewaySession = resourceDetails.getGatewaySessionRecording() ? isAddonLogin : true;

            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage());
            // Null is returned both for an unknown resource and for a failed lookup.
            return null;
        }

        // Creating JSON Object
        JSONObject resource = null;
        if (resourceDetails != null) {
            resource = new JSONObject();
            resource.put("resourceUrl", resourceDetails.getResourceURL());
            resource.put("webSession", webSession);
            resource.put("gatewaySession", gatewaySession);
        }

        return resource;
    }

    public static Boolean isUnixBasedSystem(String filePath) {

        Path path = Paths.get(filePath);
        try {

            // This checks the file store holding the path, and the path must exist. Any
            // IOException, including a missing path, gives false.
            FileStore system = Files.getFileStore(path);

            if (system.supportsFileAttributeView(PosixFileAttributeView.class)) {
                return true;
            }
        } catch (IOException exception) {
            log.log(Level.SEVERE, exception.getMessage());
        }

        return false;
    }

    public static void setFilePermission(String filePath, Set<PosixFilePermission> permissions) {

        Path path = Paths.get(filePath);
        if (!Files.exists(path)) {
            log.log(Level.SEVERE, "File does not exist : {0}", filePath);
            return;
        }

        try {

            // The whole permission set is replaced. On a file store without POSIX support this
            // throws UnsupportedOperationException, which is not caught, so check
            // isUnixBasedSystem first.
            Files.setPosixFilePermissions(path, permissions);

        } catch (IOException exception) {
            log.log(Level.SEVERE, exception.getMessage());
        }

    }

    public static boolean isValid(Object value) {
        // The literal "null" counts as missing, matching what String.valueOf produces for null.
        // Whitespace-only strings pass. For non-String values only the null check applies.
        return value != null && !"null".equals(value) && !"".equals(value);
    }

    public static void safeClose(Closeable stream) {
        // Null is accepted. A failure to close is logged, not thrown.
        if (stream == null) {
            return;
        }

        try {
            stream.close();

        } catch (IOException exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);

        }

    }

    /*
     * to check if chatbox is hidden or not
     * @return true if chatbox is hidden, otherwise false
     */
    public static boolean isChatBoxHidden() {
        try {
            // Only the exact string "true" hides the chatbox. Any other value, or an error, leaves
            // it shown.
            return "true".equals(getGeneralsettingOption("HIDE_CHATBOX"));
        } catch (Exception e) {
            log.log(Level.INFO, "Exception while trying to hide chatbox ");
            return false;
        }
    }

    public static boolean evaluateBooleanExpression(String expression) {
        if (expression == null || expression.trim().isEmpty()) {
            throw new IllegalArgumentException("Expression cannot be null or empty");
        }

        // Whitespace is stripped before validation, so "tr ue && false" is treated the same as
        // "true&&false".
        String expr = expression.replaceAll("\\s+", "");
        if (!isValidExpression(expr)) {
            throw new IllegalArgumentException("Invalid expression: " + expression);
        }

        return parseExpression(expr, 0).result;
    }

    private static boolean isValidExpression(String expr) {
        // The bracketed pattern is a character class, so this only limits which characters may
        // appear and does not check the words. Malformed words are rejected later by parseFactor
        // with an IllegalArgumentException.
        if (!expr.matches("[true|false|&|\\||\\(|\\)]+")) {
            return false;
        }

        int count = 0;
        for (char c : expr.toCharArray()) {
            if (c == '(') {
                count++;
            } else if (c == ')') {
                count--;
            }
            if (count < 0) {
                return false;
            }
        }

        return count == 0;
    }

    private static class ParseResult {
        boolean result;
        int nextPos;

        ParseResult(boolean result, int nextPos) {
            this.result = result;
            this.nextPos = nextPos;
        }
    }

    /**
     * Precedence comes from nesting: "&&" is parsed inside parseTerm, so it binds tighter than
     * "||". For example, "true||false&&false" is read as true||(false&&false), which gives true.
     */
    private static ParseResult parseExpression(String expr, int pos) {
        ParseResult left = parseTerm(expr, pos);
        while (left.nextPos < expr.length() && expr.startsWith("||", left.nextPos)) {
            // The right operand is always parsed, even when the left side already decides the
            // result, so a syntax error anywhere in the expression still throws.
            ParseResult right = parseTerm(expr, left.nextPos + 2);
            left = new ParseResult(left.result || right.result, right.nextPos);
        }
        return left;
    }

    private static ParseResult parseTerm(String expr, int pos) {
        ParseResult left = parseFactor(expr, pos);
        while (left.nextPos < expr.length() && expr.startsWith("&&", left.nextPos)) {
            ParseResult right = parseFactor(expr, left.nextPos + 2);
            left = new ParseResult(left.result && right.result, right.nextPos);
        }
        return left;
    }

    private static ParseResult parseFactor(String expr, int pos) {
        if (expr.startsWith("true", pos)) {
            return new ParseResult(true, pos + 4);
        } else if (expr.startsWith("false", pos)) {
            return new ParseResult(false, pos + 5);
        } else if (pos < expr.length() && expr.charAt(pos) == '(') {
            ParseResult result = parseExpression(expr, pos + 1);
            if (result.nextPos < expr.length() && expr.charAt(result.nextPos) == ')') {
                return new ParseResult(result.result, result.nextPos + 1);
            }
            throw new IllegalArgumentException("Missing closing parenthesis");
        }
        throw new IllegalArgumentException("Unexpected character at position " + pos);
    }

    public static String generateSecureRandomString(int length) {
        String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        // Each character is drawn uniformly from 62 symbols, about 5.95 bits each, so 16
        // characters give roughly 95 bits. A length of 0 gives an empty string, and a negative
        // length throws NegativeArraySizeException.
        SecureRandom SECURE_RANDOM = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder(length);
        int i = 0;

        while (i < length) {
            int index = SECURE_RANDOM.nextInt(CHARACTERS.length());
            stringBuilder.append(CHARACTERS.charAt(index));
            i++;
        }

        return stringBuilder.toString();
    }

    /**
     * Sets whether updates to storage in clients are disallowed.
     *
     * @param isAllow "true" to disallow storage updates in clients, "false" to allow them.
     * @throws Exception If an error occurs while updating the configuration.
     */
    public static void setDontAllowStrorageUpdateInClient(String isAllow) throws Exception {
        // Unlike the duration settings, this key has no per-org suffix and no audit entry. The
        // string is stored as given.
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        String confKey = "DO_NOT_ALLOW_STORAGE_UPDATE_IN_CLIENTS";
        Criteria criteria = new Criteria(column, confKey, 0);
        
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("CONFVALUE", isAllow);
        PersistenceHandler.persistence.update(updateQuery);
    }

    public static Object getLocalStorageValueByKey(Long userId, String key) throws Exception {
        JSONObject localStorageData = fetchUserLocalStorageFromDB(userId);
        // This returns null both for a missing key and when the stored data could not be read.
        if (localStorageData.has(key)) {
            return localStorageData.get(key);
        }
        return null;
    }

    public static JSONObject fetchUserLocalStorageFromDB(Long userId) {
        try {
            final DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserLocalStorageStateInfo", "USER_ID", userId);
            if (dataObject.containsTable("Ptrx_UserLocalStorageStateInfo")) {
                Row row = dataObject.getFirstRow("Ptrx_UserLocalStorageStateInfo");
                try (InputStream jsonStream = (InputStream) row.get("LOCAL_STORAGE_DATA");
                        InputStream decryptedStream = PasstrixCryptoUtil.decrypt(jsonStream);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(decryptedStream, StandardCharsets.UTF_8))) {
                    StringBuilder jsonBuilder = new StringBuilder();
                    String line;
                    // readLine drops line breaks, and the lines are joined without a separator.
                    // This is harmless for JSON, because a raw newline can only appear as
                    // whitespace between tokens.
                    while ((line = reader.readLine()) != null) {
                        jsonBuilder.append(line);
                    }
                    return new JSONObject(jsonBuilder.toString());
                }
            }
        } catch (Exception exception) {
            log.warning("failed to fetch user's local-storage data from DB");
        }
        return new JSONObject();
    }

    // To get the last major version of product
    public static int getLastMajorVersion() {
        int currentVersion = StandAloneUtils.buildNumber;
        // Worked example: build 12345 becomes 12340 here. 12340 % 100 is not 0, so the result is
        // 123 * 100 - 300 = 12000. Build 12400 takes the first branch and gives 12100.
        if (currentVersion % 10 != 0) {
            currentVersion = (int) (currentVersion - (currentVersion % 10));
        }
        return (currentVersion % 100 == 0) ? (currentVersion - 300)
                : ((currentVersion / 100) * 100) - 300;
    }

    public static void setRequestDatePickerDur(String value) throws Exception {
        // Only digit strings are accepted. Anything else, including blank input, is ignored
        // without error.
        if (value != null && !"".equals(value.trim()) && ClientUtil.validateInput("[0-9]+", value)) {
            String setTime = "" + (getRequestDatePickerDur());
            // The value is compared as text with what is stored. A missing stored value becomes
            // "null" and never matches, so the update runs. "07" never matches "7", so it is
            // written and audited.
            if (setTime.equals(value)) {
                return;
            } else {
                String settingType = "REQUEST_DATEPICKER_DURATION";
                if (MSPUtil.isMSPEnabled) {
                    // In MSP mode every org except 1 uses its own key. For org 5 that is
                    // "REQUEST_DATEPICKER_DURATION_5". The org id comes from the current thread,
                    // so the getter and the setter must run with the same org set.
                    Long orgId = null;
                    orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                    if (orgId != 1L) {
                        settingType = settingType + "_" + orgId;
                    }
                }
                String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                String loginUser = PasstrixliteUtil.getLoginName();
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
                Column column = new Column("Ptrx_Configuration", "CONFKEY");
                Criteria crit = new Criteria(column, settingType, 0);
                query.setCriteria(crit);
                query.setUpdateColumn("CONFVALUE", value);
                PersistenceHandler.persistence.update(query);
                // The audit entry is written whether or not any row matched the key.
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress,
                        AuditConstants.generalsettingchanged,
                        I18NUtil.getMsg("java.PMPUtils.RequestDurationSettingChanged", new String[] { value }));
            }

        }
    }

    public static String getRequestDatePickerDur() throws Exception {
        String requestDurLimit = null;
        String settingType = "REQUEST_DATEPICKER_DURATION";
        // The key must be built exactly as in setRequestDatePickerDur, or reads and writes address
        // different rows.
        if (MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            if (orgId != 1L) {
                settingType = settingType + "_" + orgId;
            }
        }
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, settingType, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        requestDurLimit = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return requestDurLimit;
    }

    public static void setPasswordDur(String value) throws Exception {
        if (value != null && !"".equals(value.trim()) && ClientUtil.validateInput("[0-9]+", value)) {
            String setTime = "" + (getPasswordDur());
            if (setTime.equals(value)) {
                return;
            } else {
                String settingType = "PASSWORD_DURATION";
                if (MSPUtil.isMSPEnabled) {
                    Long orgId = null;
                    orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                    if (orgId != 1L) {
                        settingType = settingType + "_" + orgId;
                    }
                }
                String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                String loginUser = PasstrixliteUtil.getLoginName();
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
                Column column = new Column("Ptrx_Configuration", "CONFKEY");
                Criteria crit = new Criteria(column, settingType, 0);
                query.setCriteria(crit);
                query.setUpdateColumn("CONFVALUE", value);
                PersistenceHandler.persistence.update(query);
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress,
                        AuditConstants.generalsettingchanged,
                        I18NUtil.getMsg("java.PMPUtils.PasswordDurSettingChanged", new String[] { value }));
            }

        }
    }

    public static String getPasswordDur() throws Exception {
        String maxpasswordDur = null;
        String settingType = "PASSWORD_DURATION";
        // The key must be built exactly as in setPasswordDur.
        if (MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            if (orgId != 1L) {
                settingType = settingType + "_" + orgId;
            }
        }
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, settingType, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        maxpasswordDur = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return maxpasswordDur;
    }

    /**
     * To get Generalsetting option of ACCESS CONTROL
     *
     * @return org.json.simple.JSONObject
     */
    @SuppressWarnings("unchecked")
    public static org.json.simple.JSONObject getAccessControlGeneralSettingOptions() {
        // Each value list and its display list are parallel. Index i of one must match index i of
        // the other, so change them together.
        List<String> numAdmin = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        List<String> numAdmintodisplay = Arrays.asList("01", "02", "03", "04", "05", "06", "07", "08", "09", "10");
        List<String> datePickerDur = new ArrayList<String>(Arrays.asList("1","7", "15", "30"));
        List<String> datePickerDurDis = new ArrayList<String>(Arrays.asList("01", "07", "15", "30"));
        List<String> passwordDur = new ArrayList<String>(Arrays.asList("8", "12", "24", "48"));
        List<String> passwordDurDis = new ArrayList<String>(Arrays.asList("08", "12", "24", "48"));
        org.json.simple.JSONObject jsonObject;

        try { 
            // Both properties are parsed before either list is changed. A non-numeric value
            // therefore leaves every list at its defaults.
            long maxPasswordDurSys = Long
                    .parseLong(PasstrixliteUtil.getSystemProperty("maxPasswordDuration", "0"));
            long maxRequestRangeSys = Long
                    .parseLong(PasstrixliteUtil.getSystemProperty("maxRequestRange", "0"));
            jsonObject = new org.json.simple.JSONObject();

            // The extra value is added at the end, not sorted, and may repeat a default such as
            // 24. "%02d" pads 5 to "05" and leaves 120 as "120".
            if (maxPasswordDurSys > 0) {
                passwordDur.add(String.valueOf(maxPasswordDurSys));
                passwordDurDis.add(String.format("%02d", maxPasswordDurSys));
            }

            if (maxRequestRangeSys > 0) {
                datePickerDur.add(String.valueOf(maxRequestRangeSys));
                datePickerDurDis.add(String.format("%02d", maxRequestRangeSys));
            }

        } catch (Exception exception) {
            jsonObject = new org.json.simple.JSONObject();
        }
        jsonObject.put("datePickerDur", datePickerDur.toArray(new String[0]));
        jsonObject.put("datePickerDurDis", datePickerDurDis.toArray(new String[0]));
        jsonObject.put("passwordDur", passwordDur.toArray(new String[0]));
        jsonObject.put("passwordDurDis", passwordDurDis.toArray(new String[0]));
        jsonObject.put("numAdmin", numAdmin.toArray(new String[0]));
        jsonObject.put("numAdmintodisplay", numAdmintodisplay.toArray(new String[0]));

        return jsonObject;
    }

    /**
     * To get the generalsetting status of ALLOW_GRACE_TIME_GLOBALLY
     */
    public static boolean isGraceTimeEnabledGlobally() throws Exception {
        boolean allowGraceTimeGlobally = PMPUtils.isSettingEnabled("ALLOW_GRACE_TIME_GLOBALLY");
        return allowGraceTimeGlobally;
    }

    /**
     * To set the generalsetting status of ALLOW_GRACE_TIME_GLOBALLY
     */
    public static void setGraceTimeEnabledGlobally(boolean isEnable) throws Exception {
        // The setting is written only when the stored state differs from the requested one.
        if (isGraceTimeEnabledGlobally() != isEnable) {
            generalSetting("ALLOW_GRACE_TIME_GLOBALLY", (isEnable) ? "true" : "false");
        }
        return;
    }

    public static void setPasswordAdminApprovalCount(String value) throws Exception {
        
        // This follows the same rules as setPasswordDur: digits only, unchanged values skipped,
        // and a per-org key in MSP mode.
        if (value != null && !"".equals(value.trim()) && ClientUtil.validateInput("[0-9]+", value)) {
            String setTime = "" + (getPasswordAdminApprovalCount());
            if (setTime.equals(value)) {
                return;
            } else {
                String settingType = "APPROVAL_ADMIN_COUNT";
                if (MSPUtil.isMSPEnabled) {
                    Long orgId = null;
                    orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                    if (orgId != 1L) {
                        settingType = settingType + "_" + orgId;
                    }
                }
                String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                String loginUser = PasstrixliteUtil.getLoginName();
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
                Column column = new Column("Ptrx_Configuration", "CONFKEY");
                Criteria crit = new Criteria(column, settingType, 0);
                query.setCriteria(crit);
                query.setUpdateColumn("CONFVALUE", value);
                PersistenceHandler.persistence.update(query);
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress,
                        AuditConstants.generalsettingchanged,
                        I18NUtil.getMsg("java.PMPUtils.MaximumAdminApprovalCount", new String[] { value }));
            }

        }
    }

}
