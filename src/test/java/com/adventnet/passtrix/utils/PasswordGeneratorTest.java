/*
 * Tests PasswordGenerator against PasswordPolicyUtil. Generated passwords are checked by the same
 * rule they were made from, and each violation returns a fixed message. The policy form's sample
 * password works with an empty name. The raw-parameter generator and the 32-character key give
 * letters and digits only. A PolicyRule is a plain object with public fields, filled in here by
 * strictRule.
 */
package com.adventnet.passtrix.utils;

import static com.adventnet.passtrix.client.transformer.TableRendering.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil.PolicyRule;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PasswordGeneratorTest {

    /**
     * Puts every kind of constraint into one rule: length 14 to 16, two lower, two upper, two
     * digits, three specials, a letter first, no login name, and @, # and $ barred.
     */
    private static PolicyRule strictRule() {
        PolicyRule rule = new PolicyRule();
        rule.name = "Strict";
        rule.minLength = 14;
        rule.maxLength = 16;
        rule.mixedCase = true;
        rule.numLower = 2;
        rule.numUpper = 2;
        rule.numDigits = 2;
        rule.numSpecial = 3;
        rule.startWithAlpha = true;
        rule.allowLoginName = false;
        rule.notAllowed = "@#$";
        return rule;
    }

    @Test
    void generatedPasswordMeetsItsPolicy() {
        PolicyRule rule = strictRule();
        // Generation is random, so many rounds make a rule that breaks only now and then likely to
        // show. The password is the assertion message, so a failing one is printed.
        for (int i = 0; i < 200; i++) {
            String password = PasswordGenerator.generatePassword(rule);
            assertEquals(PasswordPolicyUtil.SUCCESS, PasswordPolicyUtil.checkPassword(password, rule, "admin", null), password);
            assertTrue(password.length() >= 14 && password.length() <= 16, password);
        }
    }

    @Test
    void policyViolationsAreReported() {
        PolicyRule rule = strictRule();
        // Each sample breaks the rule named in its message, which also shows which check runs
        // first. For example, "Abcdefgh12!!!@xy" is 16 characters with one capital too few, yet
        // the barred @ is reported, so that check comes before the case counts. "Ab1!Ab1!" has 8
        // characters and fails on length first.
        assertEquals("The password must have at least 14 characters", PasswordPolicyUtil.checkPassword("Ab1!Ab1!", rule, null, null));
        assertEquals("The password holds a character that is not allowed: @", PasswordPolicyUtil.checkPassword("Abcdefgh12!!!@xy", rule, null, null));
        assertEquals("The password must begin with a letter", PasswordPolicyUtil.checkPassword("1bcdEFgh12!!!xyz", rule, null, null));
        assertEquals("The password must have at least 3 special characters", PasswordPolicyUtil.checkPassword("AbcdEFgh12!!xyzw", rule, null, null));
        // "ADMIN" inside the password matches the account name "admin", so this check ignores
        // case.
        assertEquals("The password cannot hold the account name", PasswordPolicyUtil.checkPassword("xADMINxbcD12!!!e", rule, "admin", null));
        // The empty password only has to fail; its message is not fixed here.
        assertNotEquals(PasswordPolicyUtil.SUCCESS, PasswordPolicyUtil.checkPassword("", rule, null, null));
    }

    /** The policy form sends its name field empty until the name is typed: the sample password is still made. */
    @Test
    void formWithItsNameStillEmptyGivesASamplePassword() {
        // The form fields go in as request parameters. An empty name must still give status true
        // and a password within the 12 to 16 length sent.
        JSONObject json = PasswordPolicyUtil.testGeneratePassword(request(Map.of("name", "", "minLength", "12", "maxLength", "16")));
        assertTrue(json.getBoolean("status"), json.toString());
        String password = json.getString("password");
        assertTrue(password.length() >= 12 && password.length() <= 16, password);
    }

    @Test
    void rawParametersGiveLettersAndDigitsOnlyWhenNoSpecialAsked() {
        // With these positional arguments, the result is 15 characters of lowercase letters and
        // digits only.
        String salt = PasswordGenerator.generatePassword(15, 15, false, false, 0, false, true);
        assertTrue(salt.matches("[a-z0-9]{15}"), salt);
        assertTrue(PasswordGenerator.generate32BitPasswordKey().matches("[A-Za-z0-9]{32}"));
    }
}
