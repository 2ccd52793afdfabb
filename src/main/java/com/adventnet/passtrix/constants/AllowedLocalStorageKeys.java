/*
 * Lists the local-storage key strings the code accepts, and each constant carries its exact key
 * text, which getKey returns.
 */
package com.adventnet.passtrix.constants;

public enum AllowedLocalStorageKeys {

    AD_TREE_SHOW("AdTreeShow"),
    AZURE_AD_TREE_SHOW("AzureAdTreeShow"),
    LDAP_TREE_SHOW("LdapTreeShow"),
    PASSWORD_TREE_SHOW("PasswordTreeShow"),
    KMP_SSH_TREE_SHOW("KmpSSHTreeShow"),
    KMP_SSL_TREE_SHOW("KmpSSLTreeShow"),
    AUDIT_TREE_SHOW("AuditTreeShow"),
    REPORT_TREE_SHOW("ReportTreeShow"),
    PERSONAL_TREE_SHOW("PersonalTreeShow"),
    CONNECTION_TREE_VIEW("ConnectionTreeView"),
    REQUEST_RIGHT_VIEW_SHOW("RequestRightViewShow"),
    ANALYTIC_TREE_SHOW("AnalyticTreeShow"),
    RIGHT_SIDE_PANEL("RightSidePanel"),
    TAB_VISIT_STATS("tabVisitStats"),
    ADMIN_TAB_ACCESS_STATE("AdminTabAccessState");

    /**
     * The stored text differs from the constant name, for example TAB_VISIT_STATS maps to
     * tabVisitStats with a lower-case first letter, so callers need getKey, not name().
     */
    final String key;

    AllowedLocalStorageKeys(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
