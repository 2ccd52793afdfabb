package com.adventnet.passtrix.passwordpolicy;

import java.io.ByteArrayInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Password policies: a policy's rules (AaaPasswordRule with its Ptrx_PasswordRule row), checking a
 * password against them, and the policy lists of the admin screens.
 */
public class PasswordPolicyUtil {

    private static Logger log = Logger.getLogger(PasswordPolicyUtil.class.getName());

    public static final String SUCCESS = "SUCCESS"; //No I18N

    /** The rules of one password policy. */
    public static class PolicyRule {
        public Long id;
        public String name;
        public int minLength = 1;
        public int maxLength = 0;
        public boolean mixedCase;
        public int numLower;
        public int numUpper;
        public int numDigits;
        public boolean digitsAllowed = true;
        public int numSpecial;
        public boolean specialAllowed = true;
        public boolean startWithAlpha;
        public boolean allowLoginName = true;
        public String notAllowed = ""; //No I18N
        public int oldPasswordCount = -1;
        public int expiryDays = -1;
    }

    private static int intOf(Row row, String column, int def) {
        Object v = row.get(column);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return v != null && v.toString().trim().matches("-?[0-9]+") ? Integer.parseInt(v.toString().trim()) : def; //No I18N
    }

    private static boolean boolOf(Row row, String column, boolean def) {
        Object v = row.get(column);
        return v == null ? def : (v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString()));
    }

    /**
     * Reads the policy of the given id.
     */
    public static PolicyRule getPolicyRule(Long policyId) throws Exception {
        DataObject aaa = PersistenceHandler.getObjects("AaaPasswordRule", new Criteria(new Column("AaaPasswordRule", "PASSWDRULE_ID"), policyId, 0)); //No I18N
        if (policyId == null || !aaa.containsTable("AaaPasswordRule")) { //No I18N
            throw new Exception(I18NUserUtil.getMsg("java.api.policy_doesNotExists")); //No I18N
        }
        Row a = aaa.getFirstRow("AaaPasswordRule"); //No I18N
        PolicyRule rule = new PolicyRule();
        rule.id = policyId;
        rule.name = (String) a.get("NAME"); //No I18N
        rule.minLength = intOf(a, "MIN_LENGTH", 1); //No I18N
        rule.maxLength = intOf(a, "MAX_LENGTH", 0); //No I18N
        rule.mixedCase = boolOf(a, "REQ_MIXEDCASE", false); //No I18N
        rule.numSpecial = intOf(a, "NUMOF_SPLCHAR", 0); //No I18N
        DataObject ptrx = PersistenceHandler.getObjects("Ptrx_PasswordRule", new Criteria(new Column("Ptrx_PasswordRule", "PASSWDRULEID"), policyId, 0)); //No I18N
        if (ptrx.containsTable("Ptrx_PasswordRule")) { //No I18N
            Row p = ptrx.getFirstRow("Ptrx_PasswordRule"); //No I18N
            rule.specialAllowed = boolOf(p, "SPLCHAR", true); //No I18N
            String notAllowed = (String) p.get("REQNOTCHARS"); //No I18N
            rule.notAllowed = notAllowed == null ? "" : notAllowed; //No I18N
            rule.oldPasswordCount = intOf(p, "OLDPASSWDNUM", -1); //No I18N
            rule.numLower = intOf(p, "NUMOF_LOWERCASE", 0); //No I18N
            rule.numUpper = intOf(p, "NUMOF_UPPERCASE", 0); //No I18N
            rule.numDigits = intOf(p, "NUMOF_NUMERALS", 0); //No I18N
            rule.digitsAllowed = boolOf(p, "ALLOWNUMBER", true); //No I18N
            rule.startWithAlpha = boolOf(p, "BEGINCHAR", false); //No I18N
            rule.allowLoginName = boolOf(p, "ALLOWLOGINNAME", true); //No I18N
            rule.expiryDays = intOf(p, "EXPIRYDAYS", -1); //No I18N
        }
        if (rule.mixedCase) {
            rule.numLower = Math.max(rule.numLower, 1);
            rule.numUpper = Math.max(rule.numUpper, 1);
        }
        if (!rule.specialAllowed) {
            rule.numSpecial = 0;
        }
        return rule;
    }

    /**
     * "SUCCESS" when the password meets every rule of the policy, else the first rule it breaks.
     */
    public static String checkPassword(String password, PolicyRule rule, String accountName, Long accountId) {
        if (password == null || password.isEmpty()) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_cannot_be_empty"); //No I18N
        }
        int lower = 0;
        int upper = 0;
        int digits = 0;
        int special = 0;
        for (char c : password.toCharArray()) {
            if (Character.isLowerCase(c)) {
                lower++;
            }
            else if (Character.isUpperCase(c)) {
                upper++;
            }
            else if (Character.isDigit(c)) {
                digits++;
            }
            else {
                special++;
            }
            if (rule.notAllowed != null && rule.notAllowed.indexOf(c) >= 0) {
                return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_has_character_not_allowed", String.valueOf(c)); //No I18N
            }
        }
        if (password.length() < rule.minLength) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_too_short", rule.minLength); //No I18N
        }
        if (rule.maxLength > 0 && password.length() > rule.maxLength) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_too_long", rule.maxLength); //No I18N
        }
        if (rule.mixedCase && (lower == 0 || upper == 0)) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_needs_mixed_case"); //No I18N
        }
        if (lower < rule.numLower) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_needs_lower_case", rule.numLower); //No I18N
        }
        if (upper < rule.numUpper) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_needs_upper_case", rule.numUpper); //No I18N
        }
        if (!rule.digitsAllowed && digits > 0) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_cannot_have_numbers"); //No I18N
        }
        if (digits < rule.numDigits) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_needs_numbers", rule.numDigits); //No I18N
        }
        if (!rule.specialAllowed && special > 0) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_cannot_have_special_characters"); //No I18N
        }
        if (special < rule.numSpecial) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_needs_special_characters", rule.numSpecial); //No I18N
        }
        if (rule.startWithAlpha && !Character.isLetter(password.charAt(0))) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_must_begin_with_letter"); //No I18N
        }
        if (!rule.allowLoginName && accountName != null && !accountName.isEmpty() && password.toLowerCase().contains(accountName.toLowerCase())) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_cannot_have_account_name"); //No I18N
        }
        return SUCCESS;
    }

    /**
     * Each policy's name by its id.
     */
    public static Map<Long, String> getPasswordPolicyNames() throws Exception {
        Map<Long, String> names = new LinkedHashMap<>();
        DataObject dobj = PersistenceHandler.getObjects("AaaPasswordRule", null); //No I18N
        Iterator<?> it = dobj.getRows("AaaPasswordRule"); //No I18N
        while (it.hasNext()) {
            Row row = (Row) it.next();
            names.put((Long) row.get("PASSWDRULE_ID"), (String) row.get("NAME")); //No I18N
        }
        return names;
    }

    public static HashMap<String, Long> getPasswordPolicyNameVsIdMap() throws Exception {
        HashMap<String, Long> map = new HashMap<>();
        for (Map.Entry<Long, String> e : getPasswordPolicyNames().entrySet()) {
            map.put(e.getValue(), e.getKey());
        }
        return map;
    }

    public static Map getAllPasswordPolicies() throws Exception {
        return getPasswordPolicyNames();
    }

    public static Long getPasswordRuleId(String policyName) throws Exception {
        return getPasswordPolicyNameVsIdMap().get(policyName);
    }

    /**
     * The built-in policies cannot be edited or deleted.
     */
    public static boolean isPreDefinedPolicy(long policyId) throws Exception {
        String name = getPasswordPolicyNames().get(policyId);
        return "Low".equals(name) || "Medium".equals(name) || "Strong".equals(name) || "Offline Password File".equals(name); //No I18N
    }

    /**
     * How strong the policy is, 0 to 100: length, then the kinds of characters it asks for.
     */
    public static double getPolicyStrengthPercentage(long policyId) throws Exception {
        PolicyRule rule = getPolicyRule(policyId);
        double score = Math.min(rule.minLength, 16) / 16.0 * 40;
        score += (rule.mixedCase || rule.numUpper > 0) ? 15 : 0;
        score += rule.numDigits > 0 ? 15 : 0;
        score += rule.numSpecial > 0 ? 15 : 0;
        score += rule.startWithAlpha ? 5 : 0;
        score += !rule.allowLoginName ? 5 : 0;
        score += rule.oldPasswordCount > 0 ? 5 : 0;
        return Math.min(100, score);
    }

    public static boolean isPolicyInConflict(long a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.isPolicyInConflict");
    }

    public static String getDictionaryName(long a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getDictionaryName");
    }

    public static JSONObject validPasswordBasedOnRule(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.validPasswordBasedOnRule");
    }

    public static JSONObject editPasswordRule(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.editPasswordRule");
    }

    public static JSONObject addPasswordRule(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.addPasswordRule");
    }

    public static JSONObject testGeneratePassword(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.testGeneratePassword");
    }

    public static JSONObject addDictionary(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.addDictionary");
    }

    public static JSONObject getDictionaries() {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getDictionaries");
    }

    public static JSONObject changeDictionary(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.changeDictionary");
    }

    public static JSONObject deleteDictionary(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.deleteDictionary");
    }

    public static JSONObject getpolicyDetails(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getpolicyDetails");
    }

    public static JSONObject getAddPolicyModel() {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getAddPolicyModel");
    }

    public static JSONObject getEditPolicyModel(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getEditPolicyModel");
    }

    public static JSONObject getPolicyModel(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getPolicyModel");
    }

    public static JSONObject handleUpdateNewPolicyChanges(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.handleUpdateNewPolicyChanges");
    }

    public static JSONObject getPreviewDetails(ServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getPreviewDetails");
    }

    public static long getNumberOfPolicyConflicts() {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getNumberOfPolicyConflicts");
    }

    public static Map<String,String> getAllDictionaryDetails() {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getAllDictionaryDetails");
    }

    public static org.json.JSONObject getPolicyConflictChanges(long a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getPolicyConflictChanges");
    }

    public static JSONObject getPolicyDetails(String a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getPolicyDetails");
    }

    public static ByteArrayInputStream getDictionaryStream(long a0) {
        throw new UnsupportedOperationException("Not written yet: PasswordPolicyUtil.getDictionaryStream");
    }

    public static Object Replication;
}
