/*
 * Builds the data model for compliance report pages, with one enum constant per report section.
 * Each constant carries a display name used for lookup, the key its report details are stored
 * under, a layout name and an optional UI order map. Each constant also overrides getViewData to
 * add its own settings and counts to a JSON object. getModelJSON loads a section's report rows by
 * submodule id, lets the constant add its view data, then stores the report details under the menu
 * key. getAllSectionModelJson threads one JSON object through the getModelJSON of every listed
 * section, so all of them end up in a single model.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.passtrix.EventLoggingUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportsUtils;
import com.adventnet.passtrix.reports.complaincereports.doraqueryreports.GovernanceOrganization;
import com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports.AutomaticLogOffEncryptionDecryption;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;

import org.json.JSONObject;

/**
 * Sections are chosen at runtime by subName, not by constant name; for example, the text
 * "Emergency access procedure" selects TECHNICAL_SAFEGUARDS. When several sections are merged into
 * one object, a key they share, such as "SIEMIntegrationDetails" or "isMSPorg", keeps whatever the
 * last processed section wrote.
 */
public enum ComplianceReportsController {

    /**
     * Adds the current privacy settings under "privacy_settings"; like every section shown, it
     * never reads the request argument.
     */
    PRELIMINARY_PROVISIONS("Preliminary Provisions", "PreliminaryProvisionsView", "components/PreliminaryProvisionsView") {

        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("privacy_settings", PrivacySettingUtil.getPrivacySettings());
            return displayObject;
        }
    },
    /**
     * The key here is spelled "SIEMIntegratinDetails", unlike the "SIEMIntegrationDetails" used by
     * later sections, so a merge keeps both entries side by side.
     */
    PERSONAL_DATA_LGPD_REPORT("Processing Of Personal Data", "Processing_Personal_data", "components/processing-personal-data-view") {
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("SIEMIntegratinDetails", ComplianceReportsUtils.getSIEMIntegrationJson());
            return displayObject;
        }
    },
    RIGHTS_HOLDER_LGPD_REPORT("Rights of The Holder", "Rights-of-The-Holder", "components/rights-of-The-Holder") {
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("auditPurgeDetails", ComplianceReportsUtils.getAuditPurgeStatusJson());
            return displayObject;
        }
    },
    /**
     * The utility receives the shared object and its return value replaces it, so later puts and
     * later sections in a merge work on the returned object.
     */
    PERSONAL_DATA_AGENTS_LGPD_REPORT("Personal Data Processing Agents", "Personal_data_agent_view", "components/personal-data-agent-view") {
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject = ComplianceReportsUtils.getExternalRecStorageReport(displayObject);
            return displayObject;
        }
    },
    /**
     * Adds nothing of its own, so this page gets only the report details that getModelJSON stores
     * under its menu key; the other sections that return the object unchanged behave the same way.
     */
    DPO_LGPD_REPORT("DPO Responsibilities", "DPO_Responsibilities_view", "components/DPOResponsibilities") {
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) {
            return displayObject;
        }
    },
    REGULATORY_COMPLAINCE("Regulatory Compliance", "Regulatory_compliance", "components/Regulatory_complaince") {
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject = ComplianceReportsUtils.getExternalRecStorageReport(displayObject);
            return displayObject;
        }
    },
    /**
     * Combines breach report details with inventory figures: used resource types, resources,
     * passwords, users, certificate rows and key rows.
     */
    SAFETY_GOOD_PRACTICE("Safety And Good Practice", "Safety_good_practice", "components/Safety_good_practice") {
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject = ComplianceReportsUtils.getBreachReportsDetails(displayObject);
            displayObject.put("AuthenticationMech", ComplianceReportsUtils.getAuthenticationMechanismDetails());
            displayObject.put("noOfTypes", PMPNotificationUtils.getNumberOfUsedResourceTypes());
            displayObject.put("noOfResources", PMPUtils.getNumberOfResources());
            displayObject.put("noOfPasswords", PMPUtils.getNumberOfPasswords());
            displayObject.put("noOfUsers", PMPUtils.getNumberOfUsers());
            // Certificate and key figures are plain row counts on their tables, counted by the id
            // column, with null passed as the third argument.
            displayObject.put("noOfCertificates", PersistenceHandler.getRowCount("PKI_SSLCoreCertData", "SSL_RESOURCEID", null));
            displayObject.put("noOfKeys", PersistenceHandler.getRowCount("PKI_SSHPrivPubKeys", "PRIVATEKEYID", null));
            return displayObject;
        }
    },
    BREACH_NOTIFICATION_PROTOCOL("Breach Notification Protocols", "breach_notification_protocols", "components/Breach_notification_protocol") {
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) {
            return displayObject;
        }
    },
    PRIVILEGE_ACCESS_REPORTS("Privileged Access Governance","Privilege_access", "components/Privilege_access_Report") {
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("ZtUserAuth" , ZeroTrustUtil.getZTUserAuthConfigurationModel());
            displayObject.put("ZtUserDevice" , ZeroTrustUtil.getZTUserDeviceConfigurationModel());
            displayObject.put("ZtDevice" , ZeroTrustUtil.getZTDeviceConfigurationModel());
            return displayObject;
        }
    },
    RISK_ANALYSIS("Risk Analysis","risk_Analysis","components/Administrative_Safeguards_Report") {
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            return displayObject;
        }
    },
    RISK_MANAGEMENT("Risk management","risk_management", "components/RiskManagement"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            // True when MSPUtil.isMSPEnabled is false, or when it is true and
            // MSPUtil.isMSPOrgInThread() returns true; with MSP enabled and that check false, the
            // value is false.
            displayObject.put("isMSPorg", !MSPUtil.isMSPEnabled || MSPUtil.isMSPOrgInThread());
            displayObject.put("breachSettingsDetails", ComplianceReportsUtils.getBreachSettingsDetails());
            // Filter settings are fetched separately for the "WEB", "AGENT" and "API" types, each
            // with the same false flag, and stored under three distinct keys.
            displayObject.put("WEBRestrictionAccess", PrivacySettingUtil.getFilterSettings("WEB", false));
            displayObject.put("AGENTRestrictionAccess", PrivacySettingUtil.getFilterSettings("AGENT", false));
            displayObject.put("APIRestrictionAccess", PrivacySettingUtil.getFilterSettings("API", false));
            return displayObject;
        }
    },
    SANCTION_POLICY("Sanction Policy","sanction_Policy", "components/SanctionPolicy"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {

            return displayObject;
        }
    },
    INFORMATION_SYSTEM_ACTIVITY_REVIEW("Information System Activity Review","information_System_Activity_Review","components/Information_System_Activity_Review"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("SIEMIntegrationDetails",ComplianceReportsUtils.getSIEMIntegrationJson());
            return displayObject;
        }
    },
    AUTHORIZATION_SUPERVISION_REVIEW("Authorization/supervision Review","authorization_or_supervision","components/Authorization_supervision_Review"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("AuthenticationMech", ComplianceReportsUtils.getAuthenticationMechanismDetails());
            return displayObject;
        }
    },
    /**
     * Stores the same share option details under "ShareDetails" as TERMINATION_PROCEDURES, so
     * merging the two leaves one entry.
     */
    WORKFORCE_CLEARANCE_PROCEDURE("Workforce clearance procedure","Workforce_clearance_procedure","components/Workforce-clearance-procedure"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("ShareDetails",ComplianceReportsUtils.getShareOptionDetails());
            return displayObject;
        }
    },
    TERMINATION_PROCEDURES("Termination procedures","Termination_procedures","components/Termination-procedures"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("ShareDetails",ComplianceReportsUtils.getShareOptionDetails());
            return displayObject;
        }
    },
    ACCESS_AUTHORIZATION("Access authorization","Access_authorization","components/Access-authorization"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            return displayObject;
        }
    },
    ACCESS_ESTABLISHMENT_MODIFICATION("Access establishment and modification","Access_establishment_and_modification","components/Access-establishment-modification"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            return displayObject;
        }
    },
    LOG_IN_MONITORING("Log-in monitoring","Log_in_monitoring","components/Log-in-monitoring"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("SIEMIntegrationDetails",ComplianceReportsUtils.getSIEMIntegrationJson());
            displayObject.put("isMSPorg", !MSPUtil.isMSPEnabled || MSPUtil.isMSPOrgInThread());
            return displayObject;
        }
    },
    PASSWORD_MANAGEMENT("Password management","Password_management","components/PasswordMangementReports"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject = ComplianceReportsUtils.getBreachReportsDetails(displayObject);
            return displayObject;
        }
    },
    TECHNICAL_SAFEGUARDS("Emergency access procedure","Technical_Safeguards_Report","components/Technical_Safeguards_Report"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("breachSettingsDetails", ComplianceReportsUtils.getBreachSettingsDetails());
            return displayObject;
        }
    },
    /**
     * Uses the four-argument constructor, so getModelJSON lays out its report details with the
     * order map from AutomaticLogOffEncryptionDecryption instead of the map-less overload.
     */
    AUTOMATIC_LOGOFF("Automatic Logoff and Encryption/Decryption","Technical_Safeguards","components/Automatic-Logoff-Encryption-Decryption",
            AutomaticLogOffEncryptionDecryption.uiOrderMap){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("Browseraccess",ComplianceReportsUtils.getBrowserAccessDetails());
            return displayObject;
        }
    },
    /**
     * Besides the SIEM details and the isMSPorg flag, also records whether an SNMP trap is
     * configured.
     */
    AUDIT_CONTROLS("Audit Controls","Audit_controls","components/Audit-Controls-reports"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("SIEMIntegrationDetails",ComplianceReportsUtils.getSIEMIntegrationJson());
            displayObject.put("isSNMPConfigured", EventLoggingUtils.isSNMPTrapConfigured());
            displayObject.put("isMSPorg", !MSPUtil.isMSPEnabled || MSPUtil.isMSPOrgInThread());
            return displayObject;
        }
    },
    /**
     * Ordered by the map from GovernanceOrganization, and adds the same three zero-trust
     * configuration models under the same keys as PRIVILEGE_ACCESS_REPORTS.
     */
    GOVERNANCE_ORGANIZATION("Governance and organization","Governance_Organization","components/Governance_Organization_Report",
            GovernanceOrganization.uiOrderMap){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("ZtUserAuth" , ZeroTrustUtil.getZTUserAuthConfigurationModel());
            displayObject.put("ZtUserDevice" , ZeroTrustUtil.getZTUserDeviceConfigurationModel());
            displayObject.put("ZtDevice" , ZeroTrustUtil.getZTDeviceConfigurationModel());
            return displayObject;
        }
    },
    IDENTIFICATION_DETECTION("Identification and detection","Identification_Detection","components/Identification_Detection_Report"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject.put("SIEMIntegrationDetails",ComplianceReportsUtils.getSIEMIntegrationJson());
            return displayObject;
        }
    },
    PROTECTION_PREVENTION("Protection and prevention","Protection_Prevention","components/Protection_Prevention_Report"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            // The authentication details go into the passed object before getBreachReportsDetails
            // receives it, and the object that call returns is what this section hands back.
            displayObject.put("AuthenticationMech", ComplianceReportsUtils.getAuthenticationMechanismDetails());
            displayObject = ComplianceReportsUtils.getBreachReportsDetails(displayObject);
            return displayObject;
        }
    },
    BACKUP_POLICIES_PROCEDURES("Backup policies and procedures","Backup_Policies_Procedures","components/Backup_Policies_Procedures_Report"){
        public JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception {
            displayObject = ComplianceReportsUtils.getExternalRecStorageReport(displayObject);
            // The backup path, breach settings and database backup details are added only when
            // MSPUtil.isMSPOrgInThread() is true; otherwise the model carries just the external
            // record storage report.
            if(MSPUtil.isMSPOrgInThread()) {
                String bPath = PMPUtils.getBackUpPath();
                displayObject.put("FBack_up_path", bPath);
                displayObject.put("breachSettingsDetails", ComplianceReportsUtils.getBreachSettingsDetails());
                displayObject = ComplianceReportsUtils.getDBBackUpDetails(displayObject);
            }
            return displayObject;
        }
    };


    /**
     * Lookups compare this with equals, so an incoming module name must match it exactly,
     * including case and spaces.
     */
    @Getter
    private final String subName;
    @Getter
    private final String menuKey;
    @Getter
    private final String layoutName;

    /**
     * Passed to getReportsDetailsJSON to order report details, and null for sections built with
     * the three-argument constructor. The map passed in is stored by reference, so the constant
     * shares the map held by the class it came from.
     */
    @Getter
    private final HashMap<String,int[]> uiOrderMap;

    private static final String LAYOUT_NAME = "layoutName";

    /**
     * Contract for each section: take the object being built, add section-specific entries, and
     * return the object the caller continues with, which may be a different instance when a
     * utility returns one.
     */
    public abstract JSONObject getViewData(HttpServletRequest request, JSONObject displayObject) throws Exception;

    ComplianceReportsController(String subName, String menuKey,String layoutName,HashMap<String,int[]> uiOrderMap){
        this.subName = subName;
        this.menuKey = menuKey;
        this.layoutName = layoutName;
        this.uiOrderMap = uiOrderMap;
    }
    /**
     * Leaves uiOrderMap null, which makes getModelJSON choose the getReportsDetailsJSON overload
     * without an order map.
     */
    ComplianceReportsController(String subName, String menuKey,String layoutName){
        this.subName = subName;
        this.menuKey = menuKey;
        this.layoutName = layoutName;
        this.uiOrderMap = null;
    }




    /**
     * Returns the first constant in declaration order whose subName equals viewName. If none
     * matches, including when viewName is null, Optional.get throws NoSuchElementException.
     */
    public static ComplianceReportsController getEnumFromViewName(String viewName) {
        return Arrays.stream(ComplianceReportsController.values()).filter(view -> view.getSubName().equals(viewName)).findFirst().get();
    }


    public JSONObject getModelJSON(HttpServletRequest httpRequest, Long subId, JSONObject displayObject) throws Exception {

        // Report rows are read before getViewData runs, so a failure here stops the call before
        // any section data is added.
        DataObject dataObject = ComplianceReportsUtils.getReportsBySubModuleId(subId);
        JSONObject modelJSON = this.getViewData(httpRequest, displayObject);
        // Sections with a UI order map get their report details laid out in that order
        modelJSON.put(getMenuKey(), getUiOrderMap() != null ?
                (Object) ComplianceReportsUtils.getReportsDetailsJSON(getUiOrderMap(),dataObject)
                : (Object) ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
        // The menu key entry is written after the view data, so it replaces any value getViewData
        // put under the same key.
        return modelJSON;
    }


    // Merges the model data of every listed section into one object
    public static JSONObject getAllSectionModelJson (HttpServletRequest request,ArrayList list) throws Exception {
        // Starts empty and is passed through each section in turn; an empty list returns this
        // empty object.
        JSONObject displayObject = new JSONObject();

        // Example: entries for "Audit Controls" (submodid 5) and then "Log-in monitoring"
        // (submodid 7). The first call adds SIEMIntegrationDetails, isSNMPConfigured, isMSPorg and
        // Audit_controls. The second overwrites SIEMIntegrationDetails and isMSPorg and adds
        // Log_in_monitoring.
        for (int i = 0; i < list.size(); i++) {
            // Each list entry must be a JSONObject holding "ModuleName", matched against subName,
            // and "submodid", which must be stored as a Long because it is cast directly.
            JSONObject object = (JSONObject) list.get(i);
            // Uses the same lookup as getEnumFromViewName, so an unknown module name throws
            // NoSuchElementException and aborts the whole merge. Reassigning displayObject makes
            // each section's returned object the input to the next.
            displayObject = Arrays.stream(ComplianceReportsController.values()).filter(view -> view.getSubName().equals(object.get("ModuleName"))).findFirst().get()
                    .getModelJSON(request,(Long) object.get("submodid"),displayObject);
        }
        return displayObject;
    }


}
