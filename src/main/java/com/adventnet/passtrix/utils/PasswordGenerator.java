/*
 * Every public way in ends at generatePassword(PolicyRule): a policy id, a policy name or an
 * account is turned into the stored rule, and the flag form builds a rule of its own. That method
 * picks a length, draws the required characters of each kind, fills up from a mixed pool,
 * shuffles, and keeps the first draw that PasswordPolicyUtil accepts. One SecureRandom is shared
 * by all the methods, the 32 character keys included.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil.PolicyRule;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Random passwords that meet a password policy, and random keys.
 */
public class PasswordGenerator {

    private static Logger log = Logger.getLogger(PasswordGenerator.class.getName());

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The pools leave out l, I, O, 0 and 1; a rule's notAllowed characters are removed from them
     * as well.
     */
    static final String LOWER = "abcdefghijkmnopqrstuvwxyz"; //No I18N
    static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ"; //No I18N
    static final String DIGITS = "23456789"; //No I18N
    static final String SPECIAL = "!@#$%^&*()-_=+[]{};:,.?/~"; //No I18N

    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; //No I18N

    /**
     * A password for the policy of the given id.
     */
    public static String generatePassword(Long policyId) {
        try {
            // Every exception in here, including the IllegalStateException of a policy that cannot
            // be met, reaches the caller as IllegalArgumentException.
            return generatePassword(PasswordPolicyUtil.getPolicyRule(policyId));
        } catch (Exception e) {
            throw new IllegalArgumentException("No password policy of id " + policyId, e); //No I18N
        }
    }

    /**
     * A password for the policy of the given name.
     */
    public static String generatePassword(String policyName) throws Exception {
        Long policyId = PMPUtils.getPolicyId(policyName);
        if (policyId == null) {
            throw new Exception("No password policy named " + policyName); //No I18N
        }
        return generatePassword(policyId);
    }

    public static String generatePasswordForAccount(Long accountId) throws Exception {
        Long policyId = PMPUtils.getPasswordPolicyIdForAccount(accountId);
        if (policyId == null) {
            // An account without its own policy gets the default rule.
            policyId = PersistenceHandler.getDefaultPasswordRuleId();
        }
        return generatePassword(policyId);
    }

    /**
     * A password of minLength..maxLength characters: lower case letters always, upper case too
     * when mixedCase, numOfSpecial special characters when special, digits when numerals, and a
     * letter first when startWithAlpha.
     */
    public static String generatePassword(int minLength, int maxLength, boolean mixedCase, boolean special, int numOfSpecial, boolean startWithAlpha, boolean numerals) {
        PolicyRule rule = new PolicyRule();
        rule.minLength = minLength;
        rule.maxLength = maxLength;
        rule.numLower = 1;
        rule.numUpper = mixedCase ? 1 : 0;
        rule.mixedCase = mixedCase;
        // A numOfSpecial of zero or less still asks for one special character when special is
        // true.
        rule.numSpecial = special ? Math.max(1, numOfSpecial) : 0;
        rule.specialAllowed = special;
        rule.numDigits = numerals ? 1 : 0;
        rule.digitsAllowed = numerals;
        rule.startWithAlpha = startWithAlpha;
        return generatePassword(rule);
    }

    /**
     * A password that meets every rule of the policy: the counts of each kind of character, the
     * length, the first character, and the characters it must not hold. The account name is not
     * known here, so the rule against it cannot be broken by chance only: the result is checked
     * and drawn again when needed.
     */
    public static String generatePassword(PolicyRule rule) {
        String lower = strip(LOWER, rule.notAllowed);
        String upper = strip(UPPER, rule.notAllowed);
        String digits = rule.digitsAllowed ? strip(DIGITS, rule.notAllowed) : ""; //No I18N
        String special = rule.specialAllowed ? strip(SPECIAL, rule.notAllowed) : ""; //No I18N
        int required = rule.numLower + rule.numUpper + rule.numDigits + rule.numSpecial;
        int min = Math.max(Math.max(rule.minLength, required), 1);
        // A maxLength of zero or less sets no upper bound, and max is never below min, so the
        // range given to nextInt below is at least 1.
        int max = rule.maxLength > 0 ? Math.max(rule.maxLength, min) : Math.max(min, 12);
        // A length between the policy's bounds, preferring at least 12 where the policy allows it.
        int floor = Math.min(Math.max(min, 12), max);
        // Example: minLength 8, maxLength 20 and small required counts give min 8, max 20, floor
        // 12 and a length of 12 + nextInt(5), so 12 to 16; with maxLength 10 the floor drops to 10
        // and nextInt(1) fixes the length at 10.
        int length = floor + RANDOM.nextInt(Math.min(max, floor + 4) - floor + 1);
        // The length is fixed before the loop; each of the up to 100 attempts draws new characters
        // of that same length.
        for (int attempt = 0; attempt < 100; attempt++) {
            List<Character> chars = new ArrayList<>();
            add(chars, lower, rule.numLower);
            add(chars, upper, rule.numUpper);
            add(chars, digits, rule.numDigits);
            add(chars, special, rule.numSpecial);
            // Upper case joins the fill pool only when mixed case or required, special characters
            // only when some are required, digits whenever they are allowed.
            String pool = lower + (rule.mixedCase || rule.numUpper > 0 ? upper : "") + digits + (rule.numSpecial > 0 ? special : ""); //No I18N
            // length is at least the sum of the required counts, so the fill count is never
            // negative; an empty pool makes add draw nothing, leaving the password short.
            add(chars, pool, length - chars.size());
            Collections.shuffle(chars, RANDOM);
            // Swapping in the first letter found keeps every count unchanged; with no letter at
            // all the order stays and the check below rejects the draw.
            if (rule.startWithAlpha && !Character.isLetter(chars.get(0))) {
                for (int i = 1; i < chars.size(); i++) {
                    if (Character.isLetter(chars.get(i))) {
                        Collections.swap(chars, 0, i);
                        break;
                    }
                }
            }
            StringBuilder sb = new StringBuilder(chars.size());
            for (char c : chars) {
                sb.append(c);
            }
            String password = sb.toString();
            // Only an exact SUCCESS result ends the loop.
            if (PasswordPolicyUtil.SUCCESS.equals(PasswordPolicyUtil.checkPassword(password, rule, null, null))) {
                return password;
            }
        }
        log.log(Level.WARNING, "Could not draw a password that meets policy {0}", rule.name); //No I18N
        throw new IllegalStateException("The password policy cannot be met"); //No I18N
    }

    private static String strip(String chars, String notAllowed) {
        if (notAllowed == null || notAllowed.isEmpty()) {
            return chars;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : chars.toCharArray()) {
            if (notAllowed.indexOf(c) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void add(List<Character> chars, String pool, int count) {
        // A count of zero or less, or an empty pool, adds nothing.
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            chars.add(pool.charAt(RANDOM.nextInt(pool.length())));
        }
    }

    /**
     * 32 random letters and digits, for an encryption key.
     */
    public static String generate32BitPasswordKey() {
        return new String(generate32BitPasswordKeyChar());
    }

    public static char[] generate32BitPasswordKeyChar() {
        char[] key = new char[32];
        for (int i = 0; i < key.length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits, with no required
            // kinds.
            key[i] = KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length()));
        }
        return key;
    }

    /**
     * The key made when the server first starts: a strong 32 character password.
     */
    public static String generatePasswordKeyFirstTime() {
        // Exactly 32 characters, with upper case, at least two specials, digits, and a letter
        // first.
        return generatePassword(32, 32, true, true, 2, true, true);
    }


}
