package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class I18NUserUtilTest {

    @Test
    void messageWithArgumentsComesOutFilledIn() {
        assertEquals("The password must have at least 12 characters", I18NUserUtil.getMsg("java.PasswordPolicyUtil.Password_too_short", 12));
        assertEquals("The organization Acme has been added", I18NUserUtil.getMsg("java.OrganizationUtil.Organization_added", new String[]{"Acme"}));
    }

    @Test
    void listOfValuesAndMissingKey() {
        assertEquals("The organization $1 \\x has been added", I18NUserUtil.getI18NMsg("java.OrganizationUtil.Organization_added", Arrays.asList("$1 \\x")));
        assertEquals("no.such.key", I18NUserUtil.getMsg("no.such.key", "x"));
    }
}
