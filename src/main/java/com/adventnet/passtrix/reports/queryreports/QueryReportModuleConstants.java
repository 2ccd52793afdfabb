/*
 * Holds the fixed label strings for compliance report modules, sub-modules and report categories;
 * all of them are public static final String except one int. In the code here, QUERY_REPORT,
 * PCI_DSS_4_0, NIS_2, LGPD, HIPAA and DORA are the keys of
 * QueryReportsPopulator.moduleToFeatureRoleMap, whose key set filters module rows by MODULE_NAME.
 * RESOURCE_GROUPS and USERS_GROUPS are the sub-module labels that ResourceGroupReports and
 * UserGroupReports give every report they define.
 */
package com.adventnet.passtrix.reports.queryreports;

/**
 * Every String here is a compile-time constant, so the Java compiler copies its text into each
 * class that uses it. Callers must be recompiled after a value changes, or they keep the old text.
 */
public class QueryReportModuleConstants {

    public static final String USERS = "Users";

    // PCI DSS 4.0 Report
    public static final String PCI_DSS_4_0 = "PCI DSS 4.0";
    /**
     * The module filter in populateDefaultQueryReports compares the value, not the constant name,
     * against stored MODULE_NAME text, so a changed value stops that module's sub-modules from
     * being found.
     */
    public static final String NIS_2 = "NIS2";
    public static final String LGPD = "LGPD";

    /**
     * Labels of the form Requirement N; the numbers skip 6, 9 and 11, so there are nine of them.
     */
    public static final String PCI_REQUIREMENT_1 = "Requirement 1";
    public static final String PCI_REQUIREMENT_2 = "Requirement 2";
    public static final String PCI_REQUIREMENT_3 = "Requirement 3";
    public static final String PCI_REQUIREMENT_4 = "Requirement 4";
    public static final String PCI_REQUIREMENT_5 = "Requirement 5";
    public static final String PCI_REQUIREMENT_7 = "Requirement 7";
    public static final String PCI_REQUIREMENT_8 = "Requirement 8";
    public static final String PCI_REQUIREMENT_10 = "Requirement 10";
    public static final String PCI_REQUIREMENT_12 = "Requirement 12";
    public static final String RESOURCES = "Resources";


    public static final String CYBER_HYGIENE_INFRASTRUCTURE = "Cyber Hygiene-Infrastructure";
    public static final String CYBER_HYGIENE_USERS = "Cyber Hygiene-Users";
    public static final String ENCRYPTION_TECHNOLOGY = "Encryption Technology";
    public static final String RANSOMWARE_PROTECTION = "Ransomware Protection";
    public static final String INCIDENT_REPORTING = "Incident Reporting";
    public static final String SUPPLY_CHAIN_SECURITY = "Supply Chain Security";


    public static final String PRELIMINARY_PROVISIONS = "Preliminary Provisions";
    public static final String PERSONAL_DATA_LGPD_REPORT = "Processing Of Personal Data";

    public static final String RIGHTS_HOLDER_LGPD_REPORT = "Rights of The Holder";

    public static final String PERSONAL_DATA_AGENTS_LGPD_REPORT = "Personal Data Processing Agents";
    public static final String DPO_RESPONSIBILITIES = "DPO Responsibilities";

    public static final String REGULATORY_COMPLIANCE_LGPD_REPORT = "Regulatory Compliance";

    public static final String BREACH_NOTIFICATION_PROTOCOLS_LGPD_REPORT = "Breach Notification Protocols";
    public static final String PRIVILEGE_ACCESS_GOVERNANCE_LGPD_REPORT = "Privileged Access Governance";
    public static final String SAFETY_GOOD_PRACTICE_LGPD_REPORT = "Safety And Good Practice";

    /**
     * Sub-module label for all nine UserGroupReports definitions, ids 600 to 608.
     */
    public static final String USERS_GROUPS = "User Groups";
    /**
     * Sub-module label for all eight ResourceGroupReports definitions, ids 200 to 207.
     */
    public static final String RESOURCE_GROUPS = "Resource Groups";
    public static final String RECORDED_SESSIONS = "Recorded Sessions";


    /**
     * A numeric code rather than a label, so it cannot be used where a module or sub-module name
     * string is expected.
     */
    public static final int CR_MODULE_TYPE_COMPLAINCE = 2;
    public static final String CLOUD_ENTITLEMENTS = "Cloud Entitlements";

    public static final String HIPAA = "HIPAA";


    public static final String DORA = "DORA";




    public static final String RISK_ANALYSIS = "Risk Analysis";
    public static final String RISK_MANAGEMENT = "Risk management";
    public static final String SANCTION_POLICY = "Sanction Policy";
    public static final String INFORMATION_SYSTEM_ACTIVITY_REVIEW = "Information System Activity Review";
    public static final String AUTHORIZATION_SUPERVISION_REVIEW = "Authorization/supervision Review";
    public static final String WORKFORCE_CLEARANCE_PROCEDURE = "Workforce clearance procedure";
    public static final String TERMINATION_PROCEDURES = "Termination procedures";
    public static final String ACCESS_AUTHORIZATION = "Access authorization";
    public static final String ACCESS_ESTABLISHMENT_MODIFICATION = "Access establishment and modification";
    public static final String LOG_IN_MONITORING = "Log-in monitoring";
    public static final String PASSWORD_MANAGEMENT = "Password management";
    /**
     * The value is Emergency access procedure, and any code using this constant gets that text,
     * whatever the constant name suggests.
     */
    public static final String TECHNICAL_SAFEGUARDS = "Emergency access procedure";
    public static final String AUTOMATIC_LOGOFF = "Automatic Logoff and Encryption/Decryption";
    public static final String AUDIT_CONTROLS = "Audit Controls";


    /**
     * Key that moduleToFeatureRoleMap pairs with QueryReport, the same role string both group
     * report handlers pass when they populate.
     */
    public static final String QUERY_REPORT = "Query Report";

    public static final String GOVERNANCE_ORGANIZATION = "Governance and organization";
    public static final String IDENTIFICATION_DETECTION = "Identification and detection";
    public static final String PROTECTION_PREVENTION = "Protection and prevention";
    public static final String BACKUP_POLICIES_PROCEDURES = "Backup policies and procedures";




}
