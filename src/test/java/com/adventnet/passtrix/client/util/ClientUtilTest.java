/*
 * Exercises ClientUtil's input checks and escaping helpers, SortUtil's sort by value, and
 * MailProviderUtils reading the mail account from the integration tables. The first four tests are
 * plain calls. The last applies the schema, then inserts a module, its app mapping, the app
 * details and the account. It reads the credential and removes the rows in the reverse order of
 * their references.
 */
package com.adventnet.passtrix.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.TestSchema;

import java.util.HashMap;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ClientUtilTest {

    @Test
    void validateInputMatchesTheWholeValueOnly() {
        // A pattern must match the whole value, so a trailing letter or an embedded newline fails,
        // as does a null value.
        assertTrue(ClientUtil.validateInput("[0-9]+", "120"));
        assertFalse(ClientUtil.validateInput("[0-9]+", "12a"));
        assertFalse(ClientUtil.validateInput("[0-9]+", "1\n2"));
        assertFalse(ClientUtil.validateInput("[0-9]+", null));
        // An unparseable pattern yields false rather than an exception.
        assertFalse(ClientUtil.validateInput("[0-9", "1"));
    }

    @Test
    void harmfulContentIsRefused() {
        // Matching ignores case, and the third case shows that whitespace before the scheme's
        // colon is still caught.
        assertTrue(ClientUtil.isBlackListed("<ScRiPt>alert(1)</script>"));
        assertTrue(ClientUtil.isBlackListed("x\" onmouseover=alert(1)"));
        assertTrue(ClientUtil.isBlackListed("javascript :alert(1)"));
        assertTrue(ClientUtil.isWhiteListed("<b>bold</b>"));
        assertTrue(ClientUtil.isWhiteListed("&#60;b&#62;"));
        // A bare less-than sign and ampersand in ordinary text are not on the white list, while
        // real tags and numeric entities are.
        assertFalse(ClientUtil.isWhiteListed("Web server 2 < 3 & more"));
        assertFalse(ClientUtil.isBlackListed("Production DB (London)"));
    }

    @Test
    void escapingKeepsValuesLiteral() {
        assertEquals("O''Brien", ClientUtil.checkAndEscapeSQLValueString("O'Brien"));
        // Percent and underscore get a backslash so that a LIKE pattern matches them literally.
        assertEquals("100\\% a\\_b", ClientUtil.checkAndReplaceSQLWildCardString("100% a_b"));
        // Used as a replaceAll replacement, the escaped string yields a$b literally instead of
        // being read as a group reference.
        assertEquals("a$b", "X".replaceAll("X", ClientUtil.escapeString("a$b")));
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;", ClientUtil.encodeToHtmlAlone("<a href=\"x\">&"));
        // Decoding reverses the encoding exactly, so the ampersand entity in the input comes back
        // as written.
        assertEquals("<a href=\"x\">&amp;", ClientUtil.decodeToHtmlAlone(ClientUtil.encodeToHtmlAlone("<a href=\"x\">&amp;")));
        assertEquals("it\\'s", ClientUtil.escapeChars("it's", "'"));
    }

    @Test
    void sortingByValueKeepsKeysWithTheSameValue() {
        HashMap<String, String> auditTypes = new HashMap<String, String>();
        auditTypes.put("Password Retrieved", "Retrieved");
        auditTypes.put("Key Retrieved", "retrieved");
        auditTypes.put("Account Added", "Added");
        HashMap<String, String> sorted = SortUtil.sortHashMapByValues(auditTypes);
        assertEquals(3, sorted.size());
        // Added is expected first, since it sorts before both spellings of Retrieved.
        assertEquals("Added", sorted.values().iterator().next());
    }

    @Test
    void theMailAccountOfTheMicrosoftMailAppIsRead() throws Exception {
        TestSchema.apply();
        Object moduleId = TestSchema.update("INSERT INTO Ptrx_IntegModule (MODULENAME) VALUES ('MAIL_SMTP') RETURNING MODULEID");
        try {
            TestSchema.update("INSERT INTO Ptrx_IntegAppModuleMapping (MODULEID, APPID) VALUES (?, 990841)", moduleId);
            // ACCOUNTID is stored as text in the app details, but the credential reads it back as
            // a Long.
            TestSchema.update("INSERT INTO Ptrx_IntegAppDetails (APPID, APPNAME, ACCOUNTID, ENABLED) VALUES (990841, 'CTEST_MAIL', '990841', true)");
            TestSchema.update("INSERT INTO Ptrx_Account (ACCOUNTID, RESOURCEID, LOGINNAME) VALUES (990841, 990842, 'ctest-mail')");
            Hashtable credential = MailProviderUtils.getMailSettingCredential();
            // The credential holds Long values, hence the L suffix on the expected numbers.
            assertEquals(990841L, credential.get("ACCOUNTID"));
            assertEquals(990842L, credential.get("RESOURCEID"));
        } finally {
            TestSchema.update("DELETE FROM Ptrx_Account WHERE ACCOUNTID = 990841");
            TestSchema.update("DELETE FROM Ptrx_IntegAppDetails WHERE APPID = 990841");
            TestSchema.update("DELETE FROM Ptrx_IntegAppModuleMapping WHERE MODULEID = ?", moduleId);
            TestSchema.update("DELETE FROM Ptrx_IntegModule WHERE MODULEID = ?", moduleId);
        }
    }
}
