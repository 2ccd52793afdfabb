package com.manageengine.passtrix.framework.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasstrixliteUtilTest {

    @Test
    void encodersEscapeWhatTheirContextNeeds() {
        String html = PasstrixliteUtil.encodeHTML("<script>alert('x')</script> & more");
        assertFalse(html.contains("<") || html.contains(">") || html.contains("'"), html);
        assertTrue(html.contains("&amp;") || html.contains("&#x26;") || html.contains("&#38;"), html);

        String attribute = PasstrixliteUtil.encodeHTMLAttribute("\" onmouseover=\"x");
        assertFalse(attribute.contains("\""), attribute);

        String script = PasstrixliteUtil.encodeJavaScript("';alert(1);//</script>");
        assertFalse(script.contains("'") || script.contains("<"), script);

        String url = PasstrixliteUtil.encodeURL("a b&c=d/e");
        assertFalse(url.contains(" ") || url.contains("&") || url.contains("="), url);

        assertEquals("plain", PasstrixliteUtil.encodeHTML("plain"));
    }

    @Test
    void settingsComeFromTheFileUnlessASystemPropertySetsThem() {
        assertEquals(System.getProperty("db.name", "security"), PasstrixliteUtil.getSystemProperty("db.name"));
        assertEquals(PasstrixliteUtil.getSystemProperty("server.home"), PasstrixliteUtil.getSystemProperty("server.dir"));
        assertEquals("fallback", PasstrixliteUtil.getSystemProperty("no.such.setting", "fallback"));

        String before = System.getProperty("db.name");
        System.setProperty("db.name", "other");
        try {
            PasstrixliteUtil.loadSettings("security.properties");
            assertEquals("other", PasstrixliteUtil.getSystemProperty("db.name"), "a property set on the command line wins");
        } finally {
            System.setProperty("db.name", before);
        }
    }
}
