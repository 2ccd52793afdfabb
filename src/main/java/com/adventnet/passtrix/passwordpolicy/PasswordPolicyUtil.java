/*
 * Loads a password policy's rules from its AaaPasswordRule and Ptrx_PasswordRule rows into a
 * PolicyRule, checks passwords against it, and builds the admin screens' JSON for listing, adding,
 * editing, previewing and comparing policies. Form requests go through ruleOf and checkRule before
 * saveRule writes both tables. Reads go through getPolicyRule, whose result feeds checkPassword,
 * describe, model and the strength score. Dictionaries are stored in Ptrx_PasswordDictionary, and
 * conflict rows hold waiting changes for built-in policies. Replication copies the MSP
 * organization's policies into client organizations.
 */
package com.adventnet.passtrix.passwordpolicy;

import java.io.ByteArrayInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.Dictionary;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import org.json.JSONArray;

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

    /**
     * Shared by the methods that catch exceptions and turn them into a failed JSON status, so the
     * cause of such a failure appears only in this log.
     */
    private static Logger log = Logger.getLogger(PasswordPolicyUtil.class.getName());

    /**
     * checkPassword returns this instance on a pass, and every failure is a localized message, so
     * callers test with SUCCESS.equals as validPasswordBasedOnRule does.
     */
    public static final String SUCCESS = "SUCCESS"; //No I18N

    /** The rules of one password policy. */
    public static class PolicyRule {
        /**
         * Null for a rule built from a form; getPolicyRule sets it to the queried id.
         */
        public Long id;
        public String name;
        /**
         * These defaults match the fallbacks used by getPolicyRule and ruleOf, so a missing column
         * or parameter gives the same value either way.
         */
        public int minLength = 1;
        /**
         * Zero or below means no upper limit: checkPassword, checkRule and describe all test
         * maxLength > 0.
         */
        public int maxLength = 0;
        /**
         * When true, both readers raise numLower and numUpper to at least 1, and checkPassword
         * also asks for one of each case.
         */
        public boolean mixedCase;
        public int numLower;
        public int numUpper;
        public int numDigits;
        /**
         * When false, numDigits is forced to 0 by both readers and any digit fails checkPassword.
         */
        public boolean digitsAllowed = true;
        /**
         * Counts every char that is neither lower case, upper case nor a digit, so spaces count as
         * special.
         */
        public int numSpecial;
        /**
         * When false, checkPassword rejects a password holding any special character.
         */
        public boolean specialAllowed = true;
        public boolean startWithAlpha;
        /**
         * When false, a password containing the account name in any letter case fails.
         */
        public boolean allowLoginName = true;
        /**
         * Each character of this string is forbidden anywhere in the password; order and repeats
         * make no difference.
         */
        public String notAllowed = ""; //No I18N
        /**
         * -1 means no history; only values above 0 add to the strength score and appear in
         * describe.
         */
        public int oldPasswordCount = -1;
        /**
         * -1 means no expiry; both readers turn 0 or a negative value into -1.
         */
        public int expiryDays = -1;
        /** The dictionary whose words the password must not hold; -1 for none. */
        public long dictionaryId = -1;
    }

    /**
     * Reads an int column leniently. A Number is narrowed with intValue, text made of an optional
     * minus sign and digits is parsed after trimming, and anything else, null included, yields
     * def. For example "  12 " gives 12, while "12.5" gives def.
     */
    private static int intOf(Row row, String column, int def) {
        Object v = row.get(column);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return v != null && v.toString().trim().matches("-?[0-9]+") ? Integer.parseInt(v.toString().trim()) : def; //No I18N
    }

    /**
     * Null gives def and a Boolean is unboxed. Any other value is true only when its trimmed text
     * is true, on, yes or 1 in any case, so "no" or "0" gives false, not def.
     */
    private static boolean boolOf(Row row, String column, boolean def) {
        Object v = row.get(column);
        return v == null ? def : (v instanceof Boolean ? (Boolean) v : v.toString().trim().matches("(?i)true|on|yes|1")); //No I18N
    }

    /**
     * Reads the policy of the given id: AaaPasswordRule (NAME, MIN_LENGTH, MAX_LENGTH, EXP_AFTER
     * days) and its Ptrx_PasswordRule row as PersistenceHandler.PasswordRuleSetting writes it
     * (MIXEDCASE, NOOFLOWER, NOOFUPPER, NOOFNUMBERS, NOOFSPECIAL, REQSPECIAL, ALLOWNUMBER,
     * BEGINCHAR, ALLOWNAME, OLDPASSWDNUM, REQNOTCHARS, DICTIONARY_ID).
     */
    public static PolicyRule getPolicyRule(Long policyId) throws Exception {
        // The AaaPasswordRule row is fetched by its key; a result without that table means there
        // is no such policy, which is reported with the not-exists message.
        DataObject aaa = PersistenceHandler.getObjects("AaaPasswordRule", new Criteria(new Column("AaaPasswordRule", "PASSWDRULE_ID"), policyId, QueryConstants.EQUAL)); //No I18N
        if (policyId == null || !aaa.containsTable("AaaPasswordRule")) { //No I18N
            throw new Exception(I18NUserUtil.getMsg("java.api.policy_doesNotExists")); //No I18N
        }
        Row a = aaa.getFirstRow("AaaPasswordRule"); //No I18N
        PolicyRule rule = new PolicyRule();
        rule.id = policyId;
        rule.name = (String) a.get("NAME"); //No I18N
        rule.minLength = intOf(a, "MIN_LENGTH", 1); //No I18N
        rule.maxLength = intOf(a, "MAX_LENGTH", 0); //No I18N
        // EXP_AFTER of 0 or less, or an unreadable value, becomes -1, so every reader sees a
        // single no-expiry value.
        int expiry = intOf(a, "EXP_AFTER", -1); //No I18N
        rule.expiryDays = expiry > 0 ? expiry : -1;
        // The Ptrx_PasswordRule row is optional. Without it the PolicyRule defaults stay, which
        // allow digits, special characters and the login name.
        DataObject ptrx = PersistenceHandler.getObjects("Ptrx_PasswordRule", new Criteria(new Column("Ptrx_PasswordRule", "PASSWDRULEID"), policyId, QueryConstants.EQUAL)); //No I18N
        if (ptrx.containsTable("Ptrx_PasswordRule")) { //No I18N
            Row p = ptrx.getFirstRow("Ptrx_PasswordRule"); //No I18N
            rule.mixedCase = boolOf(p, "MIXEDCASE", false); //No I18N
            rule.numLower = intOf(p, "NOOFLOWER", 0); //No I18N
            rule.numUpper = intOf(p, "NOOFUPPER", 0); //No I18N
            rule.digitsAllowed = boolOf(p, "ALLOWNUMBER", true); //No I18N
            // Forbidding digits zeroes the required count, so a rule never both requires and
            // forbids them.
            rule.numDigits = rule.digitsAllowed ? intOf(p, "NOOFNUMBERS", 0) : 0; //No I18N
            // NOOFSPECIAL counts only when REQSPECIAL is true, and then it is at least 1.
            // REQSPECIAL true with NOOFSPECIAL 0 gives 1; REQSPECIAL false with NOOFSPECIAL 3
            // gives 0.
            rule.numSpecial = boolOf(p, "REQSPECIAL", false) ? Math.max(1, intOf(p, "NOOFSPECIAL", 1)) : 0; //No I18N
            rule.startWithAlpha = boolOf(p, "BEGINCHAR", false); //No I18N
            rule.allowLoginName = boolOf(p, "ALLOWNAME", true); //No I18N
            rule.oldPasswordCount = intOf(p, "OLDPASSWDNUM", -1); //No I18N
            String notAllowed = (String) p.get("REQNOTCHARS"); //No I18N
            rule.notAllowed = notAllowed == null ? "" : notAllowed; //No I18N
            // DICTIONARY_ID goes through intOf, so it is narrowed to int before it widens to long;
            // -1 turns the dictionary check off.
            rule.dictionaryId = intOf(p, "DICTIONARY_ID", -1); //No I18N
        }
        // Mixed case is expressed as counts so that describe, the strength score and the generator
        // all see it. For example, mixedCase with numLower 0 and numUpper 2 becomes 1 and 2.
        if (rule.mixedCase) {
            rule.numLower = Math.max(rule.numLower, 1);
            rule.numUpper = Math.max(rule.numUpper, 1);
        }
        return rule;
    }

    /**
     * "SUCCESS" when the password meets every rule of the policy, else the first rule it breaks.
     */
    public static String checkPassword(String password, PolicyRule rule, String accountName, Long accountId) {
        // A null or empty password fails before any rule is tested, so a blank password never
        // reaches the counting loop.
        if (password == null || password.isEmpty()) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_cannot_be_empty"); //No I18N
        }
        int lower = 0;
        int upper = 0;
        int digits = 0;
        int special = 0;
        // One pass counts the four classes, and each char falls into exactly one of them, tested
        // in the order lower, upper, digit, other. Character's Unicode categories are used, so
        // accented letters count as letters.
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
            // The forbidden-character test runs inside the loop. It therefore wins over every
            // length or count rule and names the first forbidden char in the password.
            if (rule.notAllowed != null && rule.notAllowed.indexOf(c) >= 0) {
                return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_has_character_not_allowed", String.valueOf(c)); //No I18N
            }
        }
        // The rules are tested in a fixed order, and only the first broken one is reported. For
        // example, "abc" under minLength 8 and numDigits 1 reports only the length.
        if (password.length() < rule.minLength) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_too_short", rule.minLength); //No I18N
        }
        if (rule.maxLength > 0 && password.length() > rule.maxLength) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_too_long", rule.maxLength); //No I18N
        }
        // Gives the mixed-case message instead of a count message when one case is missing; a rule
        // from getPolicyRule or ruleOf already has both counts of at least 1.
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
        // charAt(0) always has a char here because empty passwords returned at the top; isLetter
        // accepts any Unicode letter.
        if (rule.startWithAlpha && !Character.isLetter(password.charAt(0))) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_must_begin_with_letter"); //No I18N
        }
        // Case-insensitive substring test that is skipped for a null or empty account name. For
        // example, "xAdmin9" fails for account "admin".
        if (!rule.allowLoginName && accountName != null && !accountName.isEmpty() && password.toLowerCase().contains(accountName.toLowerCase())) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_cannot_have_account_name"); //No I18N
        }
        // The dictionary test comes last and is the only one that calls Dictionary.getDictionary.
        if (rule.dictionaryId != -1 && containsDictionaryWord(password, rule.dictionaryId)) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_has_dictionary_word"); //No I18N
        }
        return SUCCESS;
    }

    /**
     * Each policy's name by its id.
     */
    public static Map<Long, String> getPasswordPolicyNames() throws Exception {
        // LinkedHashMap keeps the order in which the rows are returned, and that order carries
        // into the policy lists built from this map.
        Map<Long, String> names = new LinkedHashMap<>();
        // Called without criteria; the loop takes every AaaPasswordRule row the call returns.
        DataObject dobj = PersistenceHandler.getObjects("AaaPasswordRule", null); //No I18N
        Iterator<?> it = dobj.getRows("AaaPasswordRule"); //No I18N
        while (it.hasNext()) {
            Row row = (Row) it.next();
            names.put((Long) row.get("PASSWDRULE_ID"), (String) row.get("NAME")); //No I18N
        }
        return names;
    }

    /**
     * Inverts getPasswordPolicyNames. If two policies shared a name, the later one in iteration
     * order would win; addPasswordRule and editPasswordRule refuse duplicate names.
     */
    public static HashMap<String, Long> getPasswordPolicyNameVsIdMap() throws Exception {
        HashMap<String, Long> map = new HashMap<>();
        for (Map.Entry<Long, String> e : getPasswordPolicyNames().entrySet()) {
            map.put(e.getValue(), e.getKey());
        }
        return map;
    }

    /**
     * Returns the same id-to-name map as getPasswordPolicyNames, under the raw Map type.
     */
    public static Map getAllPasswordPolicies() throws Exception {
        return getPasswordPolicyNames();
    }

    /**
     * Exact, case-sensitive name match, null when no policy has that name; each call rebuilds the
     * map from the database.
     */
    public static Long getPasswordRuleId(String policyName) throws Exception {
        return getPasswordPolicyNameVsIdMap().get(policyName);
    }

    /**
     * The built-in policies cannot be edited or deleted.
     */
    public static boolean isPreDefinedPolicy(long policyId) throws Exception {
        // Built-in status is decided by name alone: a policy is predefined exactly when it has one
        // of these four names, and editPasswordRule refuses such policies.
        String name = getPasswordPolicyNames().get(policyId);
        return "Low".equals(name) || "Medium".equals(name) || "Strong".equals(name) || "Offline Password File".equals(name); //No I18N
    }

    /**
     * How strong the policy is, 0 to 100: length, then the kinds of characters it asks for.
     */
    public static double getPolicyStrengthPercentage(long policyId) throws Exception {
        // Throws through getPolicyRule when no policy has this id.
        PolicyRule rule = getPolicyRule(policyId);
        // Length gives up to 40 points, reaching the full amount at 16 characters. Upper case,
        // digits and special characters add 15 each; starting with a letter, banning the login
        // name and keeping history add 5 each. For example, minLength 12 with mixed case, one
        // digit and one special: 12/16*40 = 30, plus 45, gives 75.
        double score = Math.min(rule.minLength, 16) / 16.0 * 40;
        score += (rule.mixedCase || rule.numUpper > 0) ? 15 : 0;
        score += rule.numDigits > 0 ? 15 : 0;
        score += rule.numSpecial > 0 ? 15 : 0;
        score += rule.startWithAlpha ? 5 : 0;
        score += !rule.allowLoginName ? 5 : 0;
        score += rule.oldPasswordCount > 0 ? 5 : 0;
        return Math.min(100, score);
    }

    // ------------------------------------------------------------------ dictionaries

    private static final long DEFAULT_DICTIONARY_ID = 1L;

    /** Whether the password holds a word (of 4 letters or more) of the dictionary. */
    private static boolean containsDictionaryWord(String password, long dictionaryId) {
        // Only the password is lower-cased here; each word is compared exactly as
        // Dictionary.getDictionary returns it.
        String lower = password.toLowerCase();
        for (String word : Dictionary.getDictionary(dictionaryId)) {
            // A word of four or more chars fails the password wherever it appears in it, while a
            // shorter word fails it only when it equals the whole password. For example, "cat"
            // rejects "cat" but not "concatenate", while "pass" rejects "mypass1".
            if (word.length() >= 4 ? lower.contains(word) : lower.equals(word)) {
                return true;
            }
        }
        return false;
    }

    /** The dictionaries by id: -1 for none, 1 the built-in one, then those added (Ptrx_PasswordDictionary). */
    public static Map<String, String> getAllDictionaryDetails() {
        // Insertion order puts the none and built-in entries first in the select lists. Keys are
        // strings because they go straight into JSON and form values.
        Map<String, String> dictionaries = new LinkedHashMap<>();
        dictionaries.put("-1", I18NUserUtil.getMsg("java.PasswordPolicyUtil.No_dictionary")); //No I18N
        dictionaries.put(String.valueOf(DEFAULT_DICTIONARY_ID), I18NUserUtil.getMsg("java.PasswordPolicyUtil.Default_dictionary")); //No I18N
        try {
            // Stored dictionaries are added after the two fixed entries; when the table is absent,
            // an empty iterator is used and only those two come back.
            DataObject dobj = PersistenceHandler.getTable("Ptrx_PasswordDictionary"); //No I18N
            Iterator<Row> it = dobj.containsTable("Ptrx_PasswordDictionary") ? dobj.getRows("Ptrx_PasswordDictionary") : Collections.<Row>emptyIterator(); //No I18N
            while (it.hasNext()) {
                Row row = it.next();
                dictionaries.put(String.valueOf(row.get("DICTIONARY_ID")), (String) row.get("NAME")); //No I18N
            }
        } catch (Exception e) {
            // A read failure is logged and the fixed entries are still returned, so the forms
            // always offer at least none and the built-in dictionary.
            log.log(Level.SEVERE, "Exception while reading the dictionaries", e);
        }
        return dictionaries;
    }

    /**
     * Looks up the label by the string form of the id, giving null for an unknown id; the whole
     * map is rebuilt on every call.
     */
    public static String getDictionaryName(long dictionaryId) {
        return getAllDictionaryDetails().get(String.valueOf(dictionaryId));
    }

    /** The words of an added dictionary, one a line; null when there is no such dictionary. */
    public static ByteArrayInputStream getDictionaryStream(long dictionaryId) {
        try {
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_PasswordDictionary", "DICTIONARY_ID", dictionaryId); //No I18N
            Object content = dobj.containsTable("Ptrx_PasswordDictionary") ? dobj.getFirstRow("Ptrx_PasswordDictionary").get("CONTENT") : null; //No I18N
            // CONTENT may arrive as a byte array or as a stream, and either becomes an in-memory
            // stream; any other value, or no row, gives null.
            return content instanceof byte[] ? new ByteArrayInputStream((byte[]) content) : content instanceof InputStream ? new ByteArrayInputStream(((InputStream) content).readAllBytes()) : null;
        } catch (Exception e) {
            // A failure is logged and reported as null, the same result as a missing dictionary.
            log.log(Level.SEVERE, "Exception while reading dictionary " + dictionaryId, e);
            return null;
        }
    }

    /** {dictionaries: [{id, name}]}. */
    public static JSONObject getDictionaries() {
        // Keeps the order of getAllDictionaryDetails, so "none" comes first and ids stay strings.
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : getAllDictionaryDetails().entrySet()) {
            list.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue())); //No I18N
        }
        return new JSONObject().put("dictionaries", list); //No I18N
    }

    /** The bytes of the file uploaded in the request under this field; null when none. */
    private static byte[] uploadedFile(ServletRequest request, String field) throws Exception {
        // The uploaded items are taken from the request attribute MULTIPART_FORM_REQUEST; anything
        // that is not a List, null included, is treated as no uploads.
        Object files = request.getAttribute("MULTIPART_FORM_REQUEST"); //No I18N
        for (Object item : files instanceof List ? (List<?>) files : Collections.emptyList()) {
            UploadedFileItem file = (UploadedFileItem) item;
            // The first item whose field name matches is used, and its whole file is read into
            // memory.
            if (field.equals(file.getFieldName())) {
                return java.nio.file.Files.readAllBytes(file.getUploadedFile().toPath());
            }
        }
        return null;
    }

    /**
     * Every JSON result here has this {status, message} shape; a null message leaves the key out,
     * because JSONObject.put removes the key for null.
     */
    private static JSONObject status(boolean ok, String message) {
        return new JSONObject().put("status", ok).put("message", message); //No I18N
    }

    /** Adds a dictionary ("dictionaryName") from the uploaded word list ("dictionaryFile"). */
    public static JSONObject addDictionary(ServletRequest request) {
        try {
            String name = request.getParameter("dictionaryName"); //No I18N
            byte[] words = uploadedFile(request, "dictionaryFile"); //No I18N
            // Rejected without an exception when the name is blank, no file came with the field,
            // or a dictionary with the same trimmed label exists. The label test is case-sensitive
            // and also matches the none and built-in labels.
            if (name == null || name.trim().isEmpty() || words == null || getAllDictionaryDetails().containsValue(name.trim())) {
                return status(false, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Dictionary_not_added")); //No I18N
            }
            // The new row gets only NAME and CONTENT; no DICTIONARY_ID is set here.
            DataObject dobj = PersistenceHandler.getNewDO();
            Row row = new Row("Ptrx_PasswordDictionary"); //No I18N
            row.set("NAME", name.trim()); //No I18N
            row.set("CONTENT", words); //No I18N
            dobj.addRow(row);
            PersistenceHandler.update(dobj);
            return status(true, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Dictionary_added")); //No I18N
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in addDictionary", e);
            return status(false, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Dictionary_not_added")); //No I18N
        }
    }

    /** Replaces the words of an added dictionary ("dictId") with the uploaded list ("dictionaryFile"). */
    public static JSONObject changeDictionary(ServletRequest request) {
        try {
            // A missing or non-numeric dictId throws, and the catch returns the not-changed
            // status.
            long id = Long.parseLong(request.getParameter("dictId")); //No I18N
            byte[] words = uploadedFile(request, "dictionaryFile"); //No I18N
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_PasswordDictionary", "DICTIONARY_ID", id); //No I18N
            // Needs both an uploaded file and a stored row with that id; otherwise nothing is
            // written.
            if (words == null || !dobj.containsTable("Ptrx_PasswordDictionary")) { //No I18N
                return status(false, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Dictionary_not_changed")); //No I18N
            }
            Row row = dobj.getFirstRow("Ptrx_PasswordDictionary"); //No I18N
            row.set("CONTENT", words); //No I18N
            dobj.updateRow(row);
            PersistenceHandler.update(dobj);
            // Called after the database write, so it runs only once the new content is stored.
            Dictionary.removeDictionary(id);
            return status(true, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Dictionary_changed")); //No I18N
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in changeDictionary", e);
            return status(false, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Dictionary_not_changed")); //No I18N
        }
    }

    /** Deletes an added dictionary ("dictId"); the policies that used it check against none. */
    public static JSONObject deleteDictionary(ServletRequest request) {
        try {
            long id = Long.parseLong(request.getParameter("dictId")); //No I18N
            // The none and built-in ids are refused before anything is touched.
            if (id == DEFAULT_DICTIONARY_ID || id == -1) {
                return status(false, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Dictionary_not_deleted")); //No I18N
            }
            // Policies that point at this dictionary are switched to -1 before the row is deleted,
            // so no Ptrx_PasswordRule row refers to a dictionary that is gone. getPolicyRule then
            // skips the dictionary check for those policies.
            UpdateQuery query = new UpdateQueryImpl("Ptrx_PasswordRule"); //No I18N
            query.setUpdateColumn("DICTIONARY_ID", -1L); //No I18N
            query.setCriteria(new Criteria(new Column("Ptrx_PasswordRule", "DICTIONARY_ID"), id, QueryConstants.EQUAL)); //No I18N
            PersistenceHandler.persistence.update(query);
            PersistenceHandler.delete(new Criteria(new Column("Ptrx_PasswordDictionary", "DICTIONARY_ID"), id, QueryConstants.EQUAL)); //No I18N
            // As in changeDictionary, this follows the database writes.
            Dictionary.removeDictionary(id);
            return status(true, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Dictionary_deleted")); //No I18N
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in deleteDictionary", e);
            return status(false, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Dictionary_not_deleted")); //No I18N
        }
    }

    // ------------------------------------------------------------------ policies from the forms

    private static int intParam(ServletRequest request, String name, int def) {
        // Accepts an optional minus sign and at most nine digits after trimming, so
        // Integer.parseInt cannot overflow. "10000000000", "abc" or a missing parameter give def.
        String value = request.getParameter(name);
        return value != null && value.trim().matches("-?[0-9]{1,9}") ? Integer.parseInt(value.trim()) : def; //No I18N
    }

    /**
     * A missing parameter means false, unlike boolOf, where a missing column keeps the default.
     * For example, with no allowLogin parameter the rule bans the login name, although
     * PolicyRule's default allows it.
     */
    private static boolean boolParam(ServletRequest request, String name) {
        String value = request.getParameter(name);
        return value != null && value.trim().matches("(?i)true|on|yes|1"); //No I18N
    }

    /**
     * The policy the form describes (the parameters of EditRule: name, minLength, maxLength,
     * mixedCase, noOfLower, noOfUpper, allowNumber, noOfNum, reqSpl, noOfSpl, beginChar,
     * allowLogin, noOfOld, expirydate, charsNotAllowed, and dictionaryId).
     */
    private static PolicyRule ruleOf(ServletRequest request) {
        PolicyRule rule = new PolicyRule();
        rule.name = request.getParameter("name"); //No I18N
        rule.minLength = intParam(request, "minLength", 1); //No I18N
        rule.maxLength = intParam(request, "maxLength", 0); //No I18N
        rule.mixedCase = boolParam(request, "mixedCase"); //No I18N
        rule.numLower = intParam(request, "noOfLower", 0); //No I18N
        rule.numUpper = intParam(request, "noOfUpper", 0); //No I18N
        // allowNumber is the one flag whose absence means true, matching the ALLOWNUMBER default
        // in getPolicyRule. When present it goes through boolParam, so "off" forbids digits.
        rule.digitsAllowed = request.getParameter("allowNumber") == null || boolParam(request, "allowNumber"); //No I18N
        rule.numDigits = rule.digitsAllowed ? intParam(request, "noOfNum", 0) : 0; //No I18N
        // Same coupling as in getPolicyRule: a special-character count applies only when reqSpl is
        // set, and is then at least 1.
        rule.numSpecial = boolParam(request, "reqSpl") ? Math.max(1, intParam(request, "noOfSpl", 1)) : 0; //No I18N
        rule.startWithAlpha = boolParam(request, "beginChar"); //No I18N
        rule.allowLoginName = boolParam(request, "allowLogin"); //No I18N
        // Values below -1 are clamped to -1; for example -5 becomes -1 and 0 stays 0.
        rule.oldPasswordCount = Math.max(intParam(request, "noOfOld", -1), -1); //No I18N
        // expirydate is parsed twice; a positive value is kept and everything else becomes -1.
        rule.expiryDays = intParam(request, "expirydate", -1) > 0 ? intParam(request, "expirydate", -1) : -1; //No I18N
        String notAllowed = request.getParameter("charsNotAllowed"); //No I18N
        rule.notAllowed = notAllowed != null ? notAllowed : ""; //No I18N
        // A missing dictionaryId defaults to -1, which means no dictionary check.
        rule.dictionaryId = intParam(request, "dictionaryId", -1); //No I18N
        // Same mixed-case step as in getPolicyRule, so a form rule and a stored rule have the same
        // counts.
        if (rule.mixedCase) {
            rule.numLower = Math.max(rule.numLower, 1);
            rule.numUpper = Math.max(rule.numUpper, 1);
        }
        return rule;
    }

    /** Null when the policy can be met, otherwise why not. */
    private static String checkRule(PolicyRule rule) {
        // Checks only that the rule can be met, never a password; the first failing test returns
        // its message.
        if (rule.name == null || rule.name.trim().isEmpty()) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Policy_name_required"); //No I18N
        }
        // minLength must be at least 1 and, when there is a maximum, no larger than it. For
        // example, min 12 with max 8 fails, while max 0 leaves the length open.
        if (rule.minLength < 1 || (rule.maxLength > 0 && rule.maxLength < rule.minLength)) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Invalid_length"); //No I18N
        }
        // The required counts must fit within maxLength. For example, min 4 and max 4 with 2
        // lower, 2 upper and 1 digit need 5 chars and fail; with no maximum the total is not
        // limited.
        int required = rule.numLower + rule.numUpper + rule.numDigits + rule.numSpecial;
        if (rule.maxLength > 0 && required > rule.maxLength) {
            return I18NUserUtil.getMsg("java.PasswordPolicyUtil.Too_many_required_characters", required, rule.maxLength); //No I18N
        }
        return null;
    }

    /** Stores the rule under its id (its AaaPasswordRule row already there) and the dictionary. */
    private static void saveRule(long ruleId, PolicyRule rule, String description) throws Exception {
        // The arguments are positional, the booleans go in as strings, and REQSPECIAL is derived
        // from numSpecial > 0, so getPolicyRule reads back the same rule. Swapping two int
        // arguments would store them in the wrong columns without any error.
        PersistenceHandler.PasswordRuleSetting(ruleId, rule.name.trim(), description, rule.minLength, rule.maxLength, String.valueOf(rule.mixedCase), rule.numLower, rule.numUpper,
                rule.numDigits, rule.numSpecial, String.valueOf(rule.startWithAlpha), String.valueOf(rule.numSpecial > 0), String.valueOf(rule.allowLoginName), rule.oldPasswordCount,
                rule.expiryDays, String.valueOf(rule.digitsAllowed), rule.notAllowed);
        // DICTIONARY_ID is written by a separate update because the call above passes no
        // dictionary. If this update fails, the settings above are already stored.
        UpdateQuery query = new UpdateQueryImpl("Ptrx_PasswordRule"); //No I18N
        query.setUpdateColumn("DICTIONARY_ID", rule.dictionaryId); //No I18N
        query.setCriteria(new Criteria(new Column("Ptrx_PasswordRule", "PASSWDRULEID"), ruleId, QueryConstants.EQUAL)); //No I18N
        PersistenceHandler.persistence.update(query);
    }

    /** Adds the policy the form describes, audits it, and says whether it was added. */
    public static JSONObject addPasswordRule(ServletRequest request) {
        // The rule is parsed and checked before the try, so a missing name or bad lengths return a
        // message without touching the database.
        PolicyRule rule = ruleOf(request);
        String problem = checkRule(rule);
        try {
            // Name uniqueness uses the trimmed name with exact case.
            if (problem == null && getPasswordRuleId(rule.name.trim()) != null) {
                problem = I18NUserUtil.getMsg("java.PasswordPolicyUtil.Policy_exists", rule.name.trim()); //No I18N
            }
            if (problem != null) {
                return status(false, problem);
            }
            // A bare AaaPasswordRule row holding only the name is written first. PASSWDRULE_ID is
            // then read from the DataObject that update returns, and saveRule fills the other
            // settings under that id.
            DataObject dobj = PersistenceHandler.getNewDO();
            Row row = new Row("AaaPasswordRule"); //No I18N
            row.set("NAME", rule.name.trim()); //No I18N
            dobj.addRow(row);
            dobj = PersistenceHandler.update(dobj);
            long ruleId = ((Number) dobj.getFirstRow("AaaPasswordRule").get("PASSWDRULE_ID")).longValue(); //No I18N
            saveRule(ruleId, rule, request.getParameter("desc")); //No I18N
            // Audited only after both writes; an exception from the audit also ends in the
            // not-saved status.
            audit(request, AuditConstants.passwordPolicyAdded, rule.name);
            return status(true, I18NUserUtil.getMsg("java.PasswordSetting.Password_Policy_Added")).put("policyId", ruleId); //No I18N
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in addPasswordRule", e);
            return status(false, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Policy_not_saved")); //No I18N
        }
    }

    /** Changes the policy "ID" (not a built-in one) as the form describes, checks its passwords again, and audits it. */
    public static JSONObject editPasswordRule(ServletRequest request) {
        PolicyRule rule = ruleOf(request);
        String problem = checkRule(rule);
        try {
            // ID must parse as a long, otherwise the catch reports not saved.
            long ruleId = Long.parseLong(request.getParameter("ID")); //No I18N
            // The name lookup runs only when checkRule passed, since rule.name may be null
            // otherwise.
            Long sameName = problem == null ? getPasswordRuleId(rule.name.trim()) : null;
            // Built-in policies are refused by their stored name. The second test lets a policy
            // keep its own name but not take another policy's; sameName is unboxed for the !=
            // against the long ruleId, so the ids are compared by value.
            if (problem == null && isPreDefinedPolicy(ruleId)) {
                problem = I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted"); //No I18N
            } else if (problem == null && sameName != null && sameName != ruleId) {
                problem = I18NUserUtil.getMsg("java.PasswordPolicyUtil.Policy_exists", rule.name.trim()); //No I18N
            }
            if (problem != null) {
                return status(false, problem);
            }
            saveRule(ruleId, rule, request.getParameter("desc")); //No I18N
            // After saving, passComplianceUpdate gets the policy id, the same call
            // handleUpdateNewPolicyChanges makes after accepting changes.
            ResourceUtils.passComplianceUpdate(ruleId);
            audit(request, AuditConstants.passwordPolicyModified, rule.name);
            return status(true, I18NUserUtil.getMsg("java.EditRule.Password_Policy_Modified")); //No I18N
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in editPasswordRule", e);
            return status(false, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Policy_not_saved")); //No I18N
        }
    }

    private static void audit(ServletRequest request, String operation, String policyName) throws Exception {
        // The request must be an HttpServletRequest or this cast throws. The audit records the
        // policy name, a not-applicable label, the user, the remote host and the operation
        // constant.
        HttpServletRequest http = (HttpServletRequest) request;
        PersistenceHandler.resourceAudit(policyName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), PasstrixliteUtil.getUserName(http), ClientUtil.getRemoteHost(http), operation); //No I18N
    }

    /** A sample password for the policy the form describes: {status, password} or {status false, message}. */
    public static JSONObject testGeneratePassword(ServletRequest request) {
        PolicyRule rule = ruleOf(request);
        // A sample needs no name, so a blank name is replaced with "-" through withName only to
        // pass checkRule. The other limits are still checked before
        // PasswordGenerator.generatePassword is called.
        String problem = checkRule(rule.name == null || rule.name.trim().isEmpty() ? withName(rule) : rule);
        return problem != null ? status(false, problem) : status(true, null).put("password", PasswordGenerator.generatePassword(rule)); //No I18N
    }

    /**
     * Changes and returns the same object, so the caller's rule keeps the placeholder name
     * afterwards.
     */
    private static PolicyRule withName(PolicyRule rule) {
        rule.name = "-"; //No I18N
        return rule;
    }

    /**
     * Whether the password ("password") meets the policy ("policyId", or "policyName", the
     * default one when neither), for the account ("accountName"): {status, message}.
     */
    public static JSONObject validPasswordBasedOnRule(HttpServletRequest request) {
        try {
            String policyId = request.getParameter("policyId"); //No I18N
            // A digits-only policyId wins, then policyName by exact match, then
            // PersistenceHandler's default policy. An unknown name yields null, which ends in the
            // catch and its policy-missing message.
            Long id = policyId != null && policyId.matches("[0-9]+") ? Long.valueOf(policyId) //No I18N
                    : request.getParameter("policyName") != null ? getPasswordRuleId(request.getParameter("policyName")) : PersistenceHandler.getDefaultPasswordRuleId(); //No I18N
            // No account id is passed. A missing password parameter gives the empty-password
            // message rather than an exception.
            String result = checkPassword(request.getParameter("password"), getPolicyRule(id), request.getParameter("accountName"), null); //No I18N
            return status(SUCCESS.equals(result), result);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in validPasswordBasedOnRule", e);
            return status(false, I18NUserUtil.getMsg("java.api.policy_doesNotExists")); //No I18N
        }
    }

    // ------------------------------------------------------------------ policy descriptions and models

    /** The rules of the policy in words, one a line. */
    private static List<String> describe(PolicyRule rule) {
        List<String> lines = new ArrayList<>();
        // The length line always comes first; both min and max are passed as message arguments,
        // and the at-least message is used when maxLength is 0 or less.
        lines.add(I18NUserUtil.getMsg(rule.maxLength > 0 ? "java.PasswordPolicyUtil.Length_between" : "java.PasswordPolicyUtil.Length_at_least", rule.minLength, rule.maxLength)); //No I18N
        if (rule.numLower > 0) {
            lines.add(I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_needs_lower_case", rule.numLower)); //No I18N
        }
        if (rule.numUpper > 0) {
            lines.add(I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_needs_upper_case", rule.numUpper)); //No I18N
        }
        // The digits line is always present: either the required count, which may be 0, or the
        // no-numbers message.
        lines.add(rule.digitsAllowed ? I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_needs_numbers", rule.numDigits) : I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_cannot_have_numbers")); //No I18N
        if (rule.numSpecial > 0) {
            lines.add(I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_needs_special_characters", rule.numSpecial)); //No I18N
        }
        if (rule.startWithAlpha) {
            lines.add(I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_must_begin_with_letter")); //No I18N
        }
        if (!rule.allowLoginName) {
            lines.add(I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_cannot_have_account_name")); //No I18N
        }
        if (rule.notAllowed != null && !rule.notAllowed.isEmpty()) {
            lines.add(I18NUserUtil.getMsg("java.PasswordPolicyUtil.Characters_not_allowed", rule.notAllowed)); //No I18N
        }
        if (rule.oldPasswordCount > 0) {
            lines.add(I18NUserUtil.getMsg("java.PasswordPolicyUtil.Not_one_of_last_passwords", rule.oldPasswordCount)); //No I18N
        }
        if (rule.expiryDays > 0) {
            lines.add(I18NUserUtil.getMsg("java.PasswordPolicyUtil.Expires_after_days", rule.expiryDays)); //No I18N
        }
        if (rule.dictionaryId != -1) {
            // getDictionaryName returns null for an id that getAllDictionaryDetails no longer
            // lists.
            lines.add(I18NUserUtil.getMsg("java.PasswordPolicyUtil.No_dictionary_words", getDictionaryName(rule.dictionaryId))); //No I18N
        }
        return lines;
    }

    /** {name, details}: the policy of this name in words, one rule a line ("<br>" between lines when html). */
    public static JSONObject getPolicyDetails(String policyName, boolean html) {
        try {
            // An unknown name makes getPasswordRuleId return null and the chain fail. The catch
            // then puts the not-exists message into details instead of returning an error status.
            List<String> lines = describe(getPolicyRule(getPasswordRuleId(policyName)));
            // html mode joins the lines with <br> for the page; otherwise newlines are used.
            return new JSONObject().put("name", policyName).put("details", String.join(html ? "<br>" : "\n", lines)); //No I18N
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in getPolicyDetails", e);
            return new JSONObject().put("name", policyName).put("details", I18NUserUtil.getMsg("java.api.policy_doesNotExists")); //No I18N
        }
    }

    /** getPolicyDetails of the policy of "policyName" (or of id "RULEID"), in html. */
    public static JSONObject getpolicyDetails(ServletRequest request) {
        String name = request.getParameter("policyName"); //No I18N
        // policyName takes precedence, and RULEID is consulted only when no name is given. A
        // failed lookup is logged at FINE and leaves the name null.
        if (name == null && request.getParameter("RULEID") != null) { //No I18N
            try {
                name = PersistenceHandler.getRuleName(Long.valueOf(request.getParameter("RULEID"))); //No I18N
            } catch (Exception e) {
                log.log(Level.FINE, "No policy " + request.getParameter("RULEID"), e); //No I18N
            }
        }
        return getPolicyDetails(name, true);
    }

    /** The form's values of a policy, with the dictionaries to choose from. */
    private static JSONObject model(PolicyRule rule, String description) {
        // The keys match the parameters ruleOf reads, so a model sent back by the form parses into
        // the same rule; reqSpl is derived from numSpecial > 0.
        return new JSONObject().put("name", rule.name).put("desc", description).put("minLength", rule.minLength).put("maxLength", rule.maxLength) //No I18N
                .put("mixedCase", rule.mixedCase).put("noOfLower", rule.numLower).put("noOfUpper", rule.numUpper).put("allowNumber", rule.digitsAllowed) //No I18N
                .put("noOfNum", rule.numDigits).put("reqSpl", rule.numSpecial > 0).put("noOfSpl", rule.numSpecial).put("beginChar", rule.startWithAlpha) //No I18N
                .put("allowLogin", rule.allowLoginName).put("noOfOld", rule.oldPasswordCount).put("expirydate", rule.expiryDays).put("charsNotAllowed", rule.notAllowed) //No I18N
                .put("dictionaryId", rule.dictionaryId).put("dictionaries", getDictionaries().getJSONArray("dictionaries")); //No I18N
    }

    /** The add form's starting values: 12 to 64 characters, mixed case, a number and a special character. */
    public static JSONObject getAddPolicyModel() {
        // A fresh PolicyRule supplies the rest: digits, special characters and the login name
        // allowed, no history, no expiry and no dictionary.
        PolicyRule rule = new PolicyRule();
        rule.name = ""; //No I18N
        rule.minLength = 12;
        rule.maxLength = 64;
        rule.mixedCase = true;
        rule.numLower = 1;
        rule.numUpper = 1;
        rule.numDigits = 1;
        rule.numSpecial = 1;
        return model(rule, "").put("isEdit", false); //No I18N
    }

    /** The edit form's values of the policy "RULEID" (or "ID"). */
    public static JSONObject getEditPolicyModel(ServletRequest request) {
        // On success getPolicyModel has already put status true; on failure, isEdit is added to
        // the error object too.
        return getPolicyModel(request).put("isEdit", true); //No I18N
    }

    /** The values of the policy "RULEID" (or "ID"), its strength and whether it is built in. */
    public static JSONObject getPolicyModel(ServletRequest request) {
        try {
            // RULEID takes precedence over ID, and a missing or non-numeric value throws into the
            // catch.
            String id = request.getParameter("RULEID") != null ? request.getParameter("RULEID") : request.getParameter("ID"); //No I18N
            long ruleId = Long.parseLong(id);
            PolicyRule rule = getPolicyRule(ruleId);
            // The description is read from a second fetch of the AaaPasswordRule row because
            // PolicyRule has no description field. The strength score and built-in test below read
            // the policy again.
            Row aaa = PersistenceHandler.getObjects("AaaPasswordRule", "PASSWDRULE_ID", ruleId).getFirstRow("AaaPasswordRule"); //No I18N
            return model(rule, (String) aaa.get("DESCRIPTION")).put("policyId", ruleId).put("strength", getPolicyStrengthPercentage(ruleId)).put("isPreDefined", isPreDefinedPolicy(ruleId)).put("status", true); //No I18N
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in getPolicyModel", e);
            return status(false, I18NUserUtil.getMsg("java.api.policy_doesNotExists")); //No I18N
        }
    }

    /** The policy the form describes, in words, with a sample password: {status, details, password}. */
    public static JSONObject getPreviewDetails(ServletRequest request) {
        PolicyRule rule = ruleOf(request);
        // Uses the same placeholder-name step as testGeneratePassword, then returns the
        // description joined with <br> and one generated sample; a rule that fails checkRule
        // returns only its message.
        String problem = checkRule(rule.name == null || rule.name.trim().isEmpty() ? withName(rule) : rule);
        return problem != null ? status(false, problem) : status(true, null).put("details", String.join("<br>", describe(rule))).put("password", PasswordGenerator.generatePassword(rule)); //No I18N
    }

    // ------------------------------------------------------------------ conflicts of built-in policies

    /**
     * Whether the built-in policy has changes of a newer version waiting (Ptrx_PasswordPolicyConflict:
     * the policy and its waiting CHANGES, JSON of column to new value) that would clash with the
     * administrator's own changes.
     */
    public static boolean isPolicyInConflict(long policyId) {
        try {
            // A policy is in conflict when a Ptrx_PasswordPolicyConflict row exists for it; an
            // error counts as no conflict.
            return PersistenceHandler.getObjects("Ptrx_PasswordPolicyConflict", "PASSWDRULEID", policyId).containsTable("Ptrx_PasswordPolicyConflict"); //No I18N
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in isPolicyInConflict", e);
            return false;
        }
    }

    public static long getNumberOfPolicyConflicts() {
        try {
            // Counts through PersistenceHandler.getRowCount on PASSWDRULEID; an error gives 0.
            return PersistenceHandler.getRowCount("Ptrx_PasswordPolicyConflict", "PASSWDRULEID"); //No I18N
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in getNumberOfPolicyConflicts", e);
            return 0;
        }
    }

    /** {policyId, policyName, changes: {column: [current, new]}} of the waiting changes. */
    public static JSONObject getPolicyConflictChanges(long policyId, String policyName) {
        JSONObject changes = new JSONObject();
        try {
            DataObject conflict = PersistenceHandler.getObjects("Ptrx_PasswordPolicyConflict", "PASSWDRULEID", policyId); //No I18N
            // CHANGES must hold the text of a JSON object mapping column names to new values; text
            // that does not parse throws into the catch.
            JSONObject waiting = conflict.containsTable("Ptrx_PasswordPolicyConflict") ? new JSONObject((String) conflict.getFirstRow("Ptrx_PasswordPolicyConflict").get("CHANGES")) : new JSONObject(); //No I18N
            DataObject rule = PersistenceHandler.getObjects("Ptrx_PasswordRule", "PASSWDRULEID", policyId); //No I18N
            Row current = rule.containsTable("Ptrx_PasswordRule") ? rule.getFirstRow("Ptrx_PasswordRule") : null; //No I18N
            for (String column : waiting.keySet()) {
                // Each waiting column becomes a pair: the current value as text, then the waiting
                // value as stored. With no current row the current value is "", and a null column
                // gives the text "null" through String.valueOf.
                changes.put(column, new JSONArray().put(current != null ? String.valueOf(current.get(column)) : "").put(waiting.get(column))); //No I18N
            }
        } catch (Exception e) {
            // An error leaves changes empty or partly filled, but the outer object is still
            // returned.
            log.log(Level.SEVERE, "Exception in getPolicyConflictChanges", e);
        }
        return new JSONObject().put("policyId", policyId).put("policyName", policyName).put("changes", changes); //No I18N
    }

    /** Takes ("accept") or drops ("discard") the waiting changes of the built-in policy "RULEID": {status, message}. */
    public static JSONObject handleUpdateNewPolicyChanges(ServletRequest request) {
        try {
            long policyId = Long.parseLong(request.getParameter("RULEID")); //No I18N
            DataObject conflict = PersistenceHandler.getObjects("Ptrx_PasswordPolicyConflict", "PASSWDRULEID", policyId); //No I18N
            if (!conflict.containsTable("Ptrx_PasswordPolicyConflict")) { //No I18N
                return status(false, I18NUserUtil.getMsg("java.PasswordPolicyUtil.No_waiting_changes")); //No I18N
            }
            // Only "accept", in any case, writes the changes; any other action just discards them.
            if ("accept".equalsIgnoreCase(request.getParameter("action"))) { //No I18N
                JSONObject waiting = new JSONObject((String) conflict.getFirstRow("Ptrx_PasswordPolicyConflict").get("CHANGES")); //No I18N
                UpdateQuery query = new UpdateQueryImpl("Ptrx_PasswordRule"); //No I18N
                // The JSON keys are used directly as column names, and all of them go onto the
                // policy's Ptrx_PasswordRule row in a single update.
                for (String column : waiting.keySet()) {
                    query.setUpdateColumn(column, waiting.get(column));
                }
                query.setCriteria(new Criteria(new Column("Ptrx_PasswordRule", "PASSWDRULEID"), policyId, QueryConstants.EQUAL)); //No I18N
                PersistenceHandler.persistence.update(query);
                ResourceUtils.passComplianceUpdate(policyId);
            }
            // The conflict row is deleted after either choice, so a handled policy is no longer in
            // conflict; if the accept update throws, the row stays.
            PersistenceHandler.delete(new Criteria(new Column("Ptrx_PasswordPolicyConflict", "PASSWDRULEID"), policyId, QueryConstants.EQUAL)); //No I18N
            return status(true, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully")); //No I18N
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in handleUpdateNewPolicyChanges", e);
            return status(false, I18NUserUtil.getMsg("java.PasswordPolicyUtil.Policy_not_saved")); //No I18N
        }
    }

    /** Copies the MSP organization's password policies into client organizations. */
    public static class Replication {

        /** The MSP's policies with their rules, read in the MSP organization. */
        private static List<Row[]> mspPolicies() throws Exception {
            List<Row[]> policies = new ArrayList<>();
            // Rows are gathered inside the doThisForGivenOrg callback for the MSP org id and
            // handed out through the captured list; the callback's return value is unused. Each
            // entry is the AaaPasswordRule row followed by its Ptrx_PasswordRule row, or null.
            OrganizationUtil.doThisForGivenOrg(unused -> {
                DataObject rules = PersistenceHandler.getTable("AaaPasswordRule"); //No I18N
                Iterator<Row> it = rules.containsTable("AaaPasswordRule") ? rules.getRows("AaaPasswordRule") : Collections.<Row>emptyIterator(); //No I18N
                while (it.hasNext()) {
                    Row rule = it.next();
                    DataObject details = PersistenceHandler.getObjects("Ptrx_PasswordRule", "PASSWDRULEID", rule.get("PASSWDRULE_ID")); //No I18N
                    policies.add(new Row[] {rule, details.containsTable("Ptrx_PasswordRule") ? details.getFirstRow("Ptrx_PasswordRule") : null}); //No I18N
                }
                return null;
            }, Long.valueOf(OrganizationUtil.getMSPOrgId()));
            return policies;
        }

        /** In the current organization: adds the policies it lacks by name, and sets the others to the MSP's rules. */
        private static void applyPolicies(List<Row[]> policies) throws Exception {
            for (Row[] policy : policies) {
                String name = (String) policy[0].get("NAME"); //No I18N
                // Policies are matched by exact name, so a policy renamed in either organization
                // is treated as a different policy.
                Long ruleId = getPasswordRuleId(name);
                DataObject dobj = PersistenceHandler.getNewDO();
                // A missing policy first gets a bare AaaPasswordRule row to obtain its id, in the
                // same way addPasswordRule does.
                if (ruleId == null) {
                    Row rule = new Row("AaaPasswordRule"); //No I18N
                    rule.set("NAME", name); //No I18N
                    dobj.addRow(rule);
                    dobj = PersistenceHandler.update(dobj);
                    ruleId = ((Number) dobj.getFirstRow("AaaPasswordRule").get("PASSWDRULE_ID")).longValue(); //No I18N
                }
                for (Row source : policy) {
                    if (source == null) {
                        continue;
                    }
                    String table = source.getTableName();
                    // The two tables name their key differently: PASSWDRULE_ID in AaaPasswordRule,
                    // PASSWDRULEID in Ptrx_PasswordRule.
                    String key = "AaaPasswordRule".equals(table) ? "PASSWDRULE_ID" : "PASSWDRULEID"; //No I18N
                    UpdateQuery query = new UpdateQueryImpl(table);
                    // Every column except the key is copied, so the target keeps its own id but
                    // takes the MSP's values, including DICTIONARY_ID exactly as stored.
                    for (String column : source.getColumns()) {
                        if (!column.equals(key)) {
                            query.setUpdateColumn(column, source.get(column));
                        }
                    }
                    query.setCriteria(new Criteria(new Column(table, key), ruleId, QueryConstants.EQUAL));
                    // An update that matches no row means the target lacks a row in that table, so
                    // a copy is inserted with the key set to the target id. A newly added policy
                    // is the usual case: its AaaPasswordRule row exists, but its Ptrx_PasswordRule
                    // row does not.
                    if (PersistenceHandler.persistence.update(query) == 0) {
                        Row copy = new Row(table);
                        for (String column : source.getColumns()) {
                            copy.set(column, column.equals(key) ? ruleId : source.get(column));
                        }
                        DataObject added = PersistenceHandler.getNewDO();
                        added.addRow(copy);
                        PersistenceHandler.update(added);
                    }
                }
            }
        }

        public static void replicatePasswordPoliciesToClientOrgs(Long[] clientOrgIds) throws Exception {
            // Does nothing unless the MSP configuration REPLICATE_PASSWORDPOLICY is on.
            if (!MSPUtil.getMSPConfiguration("REPLICATE_PASSWORDPOLICY")) { //No I18N
                return;
            }
            // The MSP rows are read once and applied to each client org in turn; an exception in
            // one org stops the loop, and the orgs before it stay updated.
            List<Row[]> policies = mspPolicies();
            for (Long clientOrgId : clientOrgIds) {
                OrganizationUtil.doThisForGivenOrg(unused -> {
                    applyPolicies(policies);
                    return null;
                }, clientOrgId);
            }
        }

        public static void replicatePasswordPoliciesToAllClientOrgs() throws Exception {
            if (!MSPUtil.getMSPConfiguration("REPLICATE_PASSWORDPOLICY")) { //No I18N
                return;
            }
            List<Row[]> policies = mspPolicies();
            // Same as replicatePasswordPoliciesToClientOrgs, except that
            // OrganizationUtil.doThisForAllClientOrg chooses the organizations.
            OrganizationUtil.doThisForAllClientOrg(unused -> {
                applyPolicies(policies);
                return null;
            });
        }
    }
}
