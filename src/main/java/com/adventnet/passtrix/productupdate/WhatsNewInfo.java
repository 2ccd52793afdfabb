/*
 * Lists feature highlights per build; each constant is named _<build>_<index> and carries only a
 * help page. The constructor parses its own name into a build number and a feature index. It loads
 * the title and description from message keys built from them, then derives the help and
 * release-note links, all once when the enum class initializes. WhatsNewUtil walks the constants
 * from last to first and stops at the first build below its bound, so a constant placed after a
 * newer build can be skipped.
 */
package com.adventnet.passtrix.productupdate;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.ProductUtil;

import lombok.Getter;

/**
 * Lombok generates a getter for each field, and WhatsNewUtil reads those getters.
 */
@Getter
public enum WhatsNewInfo {
    _8000_1(""),
    _8000_2("application-credential-injection.html"),
    _8000_3("ag-overview.html"),

    _8100_1("audit_notifications.html#user_sessions_audit"),
    _8100_2("folder-management.html"),
    _8100_3("trident-hsm.html"),

    _8200_1(""),
    _8200_2("personalization-users.html#accessibility"),

    _8300_1("importing_users_csv.html"),
    _8300_2("session-recording.html#view_sessions"),
    _8300_3("integration_siemtools.html#format"),
    _8300_4(""),
    _8300_5("reports.html#compliance"),
    _8300_6("reports.html#compliance"),
    _8300_7("general_settings.html#usermgmt"),
    _8300_8("ag-overview.html#Operations"),
    _8300_9("ag-overview.html#Operations"),

    _8310_1("restapi.html#passwordapproval"),
    _8310_2("personalization-users.html#customization"),

    _8400_6(""),
    _8400_5(""),
    _8400_4(""),
    _8400_3("password-access-control.html"),
    _8400_2("high-availability-postgresql.html"),
    _8400_1(""),

    _8500_3("microsoft-sentinel-integration.html"),
    _8500_2(""),
    _8500_1("session-events.html"),

    _8520_3(""),
    _8520_2("enduser-privilege-elevation.html"),
    _8520_1("sms-tfa.html"),

    _8530_3(""),
    _8530_2(""),
    _8530_1(""),

    _8540_2(""),
    _8540_1("ai-powered-insights.html"),

    _8550_2(""),
    _8550_1(""),

    _8560_1("ticketing-system-integration.html"),
    _8560_2(""),
    _8560_3(""),
    _8560_4(""),
    _8560_5(""),
    _8560_6("");
	
    private final String title;
    private final long buildNo;
    private final String description;
    private final String releaseNote;
    private final String helpLink;
    private final String helpPage;

    WhatsNewInfo(String helpPage) {
        String enumName = this.name();
        // Example: _8300_4 drops the leading underscore and splits into 8300 and 4. That gives
        // buildNo 8300 and the keys java.WhatsNew.8300.feature.4.title and
        // java.WhatsNew.8300.feature.4.description.
        String[] parts = enumName.substring(1).split("_");
        this.buildNo = Long.parseLong(parts[0]);
        this.helpPage = helpPage;

        // A name with no index part uses the keys feature.title and feature.description instead.
        String featureIndex = parts.length > 1 ? parts[1] : "";
        String baseKey = "java.WhatsNew." + buildNo;

        this.title = I18NUserUtil.getI18NMsg(baseKey + ".feature." + ("".equals(featureIndex) ? "title" : featureIndex + ".title"));
        this.description = I18NUserUtil.getI18NMsg(baseKey + ".feature." + ("".equals(featureIndex) ? "description" : featureIndex + ".description"));
        this.helpLink = buildHelpUrl();
        this.releaseNote = buildReleaseUrl();
    }

    private String buildHelpUrl() {
        // An empty help page gives an empty link rather than a bare /help/ path.
        if (this.helpPage.isEmpty()) return "";
        return "/help/" + this.helpPage;
    }

    private String buildReleaseUrl() {
        // Build 8201 points to the 8200 release-note anchor; any other build uses its own number,
        // e.g. 8310 gives #pam8310.
        long releaseUrlVersion = (this.buildNo == 8201L) ? 8200 : this.buildNo;
        return ProductUtil.getWebsiteURL() + "/release-notes.html#pam" + releaseUrlVersion;
    }
}
