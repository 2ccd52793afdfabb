/*
 * Checks that getAddUserCommand builds one shell line from a user name, password and options. Text
 * values are single-quoted and numbers and dates are passed bare. A name or date that breaks its
 * expected form throws IllegalArgumentException.
 */
package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RemoteUserAccountHandlerTest {

    @Test
    void theImportOptionsBecomeOneSafeCommandAndBadValuesAreRefused() {
        Map<String, String> options = new HashMap<>();
        // The apostrophe checks quoting: a single quote becomes '\'', which closes the quote, adds
        // an escaped quote and reopens.
        options.put("home_dir", "/home/o'neil");
        options.put("shell_file", "/bin/bash");
        options.put("inactive_days", "30");
        options.put("expire_date", "2030-01-31");
        // The password stays inside single quotes, so $(x) reaches chpasswd as literal text and is
        // not run.
        assertEquals("useradd -m -d '/home/o'\\''neil' -s '/bin/bash' -f 30 -e 2030-01-31 'oneil'"
                + " && echo 'oneil:pa'\\''ss $(x)' | chpasswd && echo PMP_ACCOUNT_ADDED | tr A-Z a-z",
                RemoteUserAccountHandler.getAddUserCommand("oneil", "pa'ss $(x)", options));

        // The name is refused even with null options.
        assertThrows(IllegalArgumentException.class, () -> RemoteUserAccountHandler.getAddUserCommand("bob;reboot", "x", null));
        // A date in another format, or one carrying extra text, is refused.
        options.put("expire_date", "31/01/2030; reboot");
        assertThrows(IllegalArgumentException.class, () -> RemoteUserAccountHandler.getAddUserCommand("oneil", "x", options));
    }
}
