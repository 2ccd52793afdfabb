/*
 * Builds the JSON data that drives the ticketing-system integration settings screens: card classes
 * and dialog URLs for each app, the drop-down option lists for each mapping-criteria row, the
 * custom-implementation status and approver list, and the reordering of the app list. Each public
 * builder takes a caller-owned JSONObject (or creates one) and fills it with keys read from
 * HelpDeskUtil settings tables, localised through I18NUserUtil. The three criteria builders share
 * a pattern: read a Hashtable of indexed keys, divide its size to get a row count, and emit one
 * placeholder row or one JSON object per saved criterion using four private option-list helpers.
 * getConditionCriteria reads the mode flags that getPmpVsHelpdeskMapping writes into the same
 * object, so it must run after it. Most methods catch their own exceptions, log them and leave the
 * object partly filled.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketingSystemUIUtil {
    /**
     * Shared by every method for SEVERE logs when a builder gives up; getIntegratedApp logs at
     * FINEST instead.
     */
    private static Logger logger = Logger.getLogger(com.adventnet.passtrix.utils.TicketingSystemUIUtil.class.getName());

    /**
     * Returns the HDName entry of the stored help desk credentials when an integration is
     * configured, otherwise the empty string, so callers can compare with "" to test for no active
     * app. Because Hashtable holds no null values, a configured table without an HDName entry
     * yields null rather than "".
     */
    public static String getEnabledApp() throws Exception {
        boolean isConfigured = HelpDeskUtil.isHelpDeskIntegrateConfigured();
        if (isConfigured) {
            Hashtable helpdeskCred = HelpDeskUtil.getHelpDeskSettingCredential();
            String HDName = (String) helpdeskCred.get("HDName");
            return HDName;
        }
        return "";
    }

    /**
     * Builds the display model for one app card: CSS classes that pick which button shows, the
     * dialog URLs and button ids derived from appName, the title, and the custom-implementation
     * fields. For example appName "X" with isEnabled true gives MAIN_CLASS "ci_integ enabled",
     * ENABLE_CLASS "hide", ENABLE_BTN "XEnable" and OPENURL "/TicketingSystemDialog.ec?APPNAME=X".
     * Returns null when any step throws, so callers must test the result before use.
     */
    public static JSONObject getAllStyleUrlId(boolean isEnabled, String appName) {
        String demoClass = "";
        // In demo mode the visible action button also gets disabled classes; the leading space
        // lets the value be appended to an existing class attribute. Outside demo mode it stays
        // "", which adds nothing.
        if (ClientUtil.isDemo == true) {
            demoClass = " disable disabled";
        }
        try {
            JSONObject commonStyles;
            // Enabled cards hide the enable button and show edit; disabled cards do the reverse,
            // so exactly one of ENABLE_CLASS and EDIT_CLASS is "hide".
            if (isEnabled) {
                commonStyles = new JSONObject();
                commonStyles.put("MAIN_CLASS", "ci_integ enabled");
                commonStyles.put("ENABLE_CLASS", "hide");
                commonStyles.put("EDIT_CLASS", demoClass);
            } else {
                commonStyles = new JSONObject();
                commonStyles.put("MAIN_CLASS", "ci_integ configure");
                commonStyles.put("ENABLE_CLASS", demoClass);
                commonStyles.put("EDIT_CLASS", "hide");
            }
            commonStyles.put("ID", appName);
            // The "Others" entry gets no advanced menu, so its JSON has no LISTMENUID and none of
            // the FILTERCOLUMN, ADVANCECONFIG or TESTCONFIG keys.
            if (!("Others".equals(appName))) {
                commonStyles.put("LISTMENUID", appName + "Adv");
                addAdvanceMenuDetails(commonStyles, appName);
            }
            String titleName = HelpDeskUtil.getAppDisplayName(appName);
            commonStyles.put("OPENURL", "/TicketingSystemDialog.ec?APPNAME=" + appName);
            commonStyles.put("CLOSEURL", "/TSDisableDialog.ec?APPNAME=" + appName);
            commonStyles.put("ENABLE_BTN", appName + "Enable");
            commonStyles.put("EDIT_BTN", appName + "Edit");
            commonStyles.put("DISABLE_BTN", appName + "Disable");
            // Falls back to the localised "Others" label when the display name is empty or null;
            // for example an app with no display name is titled with that label.
            commonStyles.put("TITLE", (("".equals(titleName)) || (titleName == null)) ? I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Others") : titleName);
            commonStyles.put("CUSTOM_IMPL_ID", appName + "_customImpl");
            // Always false in this builder; only the context message is localised here.
            commonStyles.put("PLUGINENABLED", false);
            commonStyles.put("PLUGINENABLEDCONTEXT", I18NUtil.getMsg("java.integration.plugin.enabled"));
            // A disabled named app gets isApprovalEmpty true so no settings option is offered. The
            // "Others" entry, even when disabled, and every enabled app go to the
            // custom-implementation lookups instead.
            if (!isEnabled && !("Others".equals(appName))) {
                commonStyles.put("isApprovalEmpty", true); //help desk is not enabled. so dont show setting option
            } else {
                isCustImplPresent(commonStyles, appName);
                getCustomImplDialogUrl(commonStyles, appName);
            }
            return commonStyles;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getting common styles for Ticketing system view");
            return null;
        }
    }

    /**
     * Adds isApprovalEmpty for appName, and isApproved only when an approval record exists, so
     * readers must check isApprovalEmpty before using isApproved. Failures are logged and leave
     * the keys added so far.
     */
    public static void isCustImplPresent(JSONObject commonStyles, String appName) {
        try {
            Hashtable customImplApproveCredentials = HelpDeskUtil.getHelpDeskImplApprovalSettingCredential(appName);
            boolean isEmpty = customImplApproveCredentials.isEmpty();
            commonStyles.put("isApprovalEmpty", isEmpty);
            if (!isEmpty) {
                // The IsApproved value is cast to Boolean as stored; no default is put in its
                // place.
                Boolean isCustomImplApproved = (Boolean) customImplApproveCredentials.get("IsApproved");
                commonStyles.put("isApproved", isCustomImplApproved);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting Custom Helpdesk implementation status for Ticketing system view");
        }
    }

    /**
     * Adds the custom-implementation dialog URL and its localised title, whose parameter is the
     * app's display name.
     */
    public static void getCustomImplDialogUrl(JSONObject commonStyles, String appName) {
        try {

            // The URL is written before the title lookup, so it is present even if building the
            // title throws.
            commonStyles.put("CUSTOMIMPL_URL", "/TicketingSystemCustomImpl.ec?APPNAME=" + appName);
            commonStyles.put("CUSTOMIMPL_TITLE", I18NUserUtil.getMsg("java.admin.HelpDeskIntegrate.Custom_Impl", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting Custom Helpdesk implementation URL for Ticketing system view");
        }
    }

    /**
     * Adds the three advanced-menu actions: column filter, advanced configuration and test
     * configuration, each with a URL carrying appName, a short name and a title that embeds the
     * app's display name. Declared to throw Exception, yet every failure inside is caught and
     * logged here.
     */
    public static void addAdvanceMenuDetails(JSONObject commonStyles, String appName) throws Exception {
        try {
            commonStyles.put("FILTERCOLUMN_URL", "/TicketingSystemFilterColumns.ec?APPNAME=" + appName);
            commonStyles.put("ADVANCECONFIG_URL", "/TicketingSystemAdvanceConfig.ec?APPNAME=" + appName);
            commonStyles.put("TESTCONFIG_URL", "/TicketingSystemTestConfig.ec?APPNAME=" + appName);
            commonStyles.put("FILTERCOLUMN_NAME", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.Column_Filter"));
            commonStyles.put("ADVANCECONFIG_NAME", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.Advanced_Conf"));
            commonStyles.put("TESTCONFIG_NAME", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.Test_Conf"));
            commonStyles.put("TESTCONFIG_TITLE", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.Test_Configuration", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
            commonStyles.put("ADVANCECONFIG_TITLE", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.Advanced_Configuration", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
            commonStyles.put("FILTERCOLUMN_TITLE", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.Column_Filter_Title", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getting addAdvanceMenuDetails for Ticketing system view");
        }
    }

    /**
     * Puts under AUDITURL the name of a key chosen for appName, not a URL itself. An unlisted name
     * leaves AUDITURL as "", and a null appName throws NullPointerException from the string
     * switch, which this method does not catch.
     */
    public static void getAuditURL(JSONObject menuDetails, String appName) {
        String auditURL = "";
        switch (appName) {
            case "SDPOD":
                auditURL = "SDPOD_URL";
                break;
            case "SDPOP":
                auditURL = "SDPOP_URL";
                break;
            case "SDPMSP":
                auditURL = "SDPMSP_URL";
                break;
            case "ServiceNow":
                auditURL = "SN_URL";
                break;
            case "JiraServiceDesk":
                auditURL = "JSD_URL";
                break;
            case "JiraOP":
                auditURL = "JIRAOP_URL";
                break;
            case "BMC":
                auditURL = "BMC_URL";
                break;
            case "BMCHelix":
                auditURL = "BMCHELIX_URL";
                break;
            case "TopDesk":
                auditURL = "TD_URL";
                break;
            case "GLPI":
                auditURL = "GLPI_URL";
                break;
            case "SalesforceITSM":
                auditURL = "SFITSM_URL";
                break;
        }
        // Written in every case, so AUDITURL is always present after a non-null appName.
        menuDetails.put("AUDITURL", auditURL);
    }

    /**
     * Fills menuDetails with the saved mapping from local columns to help desk columns: the
     * advanced criteria strings and mode flags, then either one empty placeholder row or one JSON
     * object per saved criterion. Each row carries option lists from the four private helpers with
     * the saved values marked selected. getConditionCriteria later reads the mode flags written
     * here.
     */
    public static void getPmpVsHelpdeskMapping(String appName, JSONObject menuDetails) {
        try {
            SecureRandom secretKey = new SecureRandom();
            // nextInt(900) gives 0 to 899, so rowID runs from 100 to 999; it only suffixes the
            // element ids of one table row.
            Long rowID = (long) (100 + secretKey.nextInt(900));
            Hashtable helpdeskAdvancedDetails = HelpDeskUtil.getHelpDeskAdvancedConfigDetails(appName);
            String advanceCriteria = (String) helpdeskAdvancedDetails.get("PMPHELPDESKCRITERIA");
            String advanceCnCriteria = (String) helpdeskAdvancedDetails.get("HELPDESKVALUECRITERIA");
            String advanceHelpdeskCriteria = (String) helpdeskAdvancedDetails.get("HELPDESKPMPCRITERIA");
            // These casts unbox the stored flags; if a flag is missing the null unboxing throws,
            // the catch below logs it, and no criteria rows are written.
            boolean ispmphelpdeskCriteria = (boolean) helpdeskAdvancedDetails.get("ISPMPHELPDESKCRITERIA");
            boolean ishelpdeskvalueCriteria = (boolean) helpdeskAdvancedDetails.get("ISHELPDESKVALUECRITERIA");
            boolean ishelpdeskpmpCriteria = (boolean) helpdeskAdvancedDetails.get("ISHELPDESKPMPCRITERIA");
            boolean isHelpDeskChangeIdStatusConfigured = (boolean) helpdeskAdvancedDetails.get("ISHELPDESKCHANGEIDSTATUS");
            String changeIdStatus = (String) helpdeskAdvancedDetails.get("HELPDESKCHANGEIDSTATUS");

            // Ensures one mode is on: if neither the value mode nor the reverse mode is set, the
            // first mode is forced on, even when its own stored flag was false. For example stored
            // flags false, false, false are written as true, false, false.
            if (!ishelpdeskvalueCriteria && !ishelpdeskpmpCriteria) {
                ispmphelpdeskCriteria = true;
            }
            // An empty or missing criteria string is written as "C1", so the page always has at
            // least the first criterion referenced.
            if (!"".equals(advanceCriteria) && advanceCriteria != null) {
                menuDetails.put("advanceCriteria", advanceCriteria);
            } else {
                menuDetails.put("advanceCriteria", "C1");
            }
            if (!"".equals(advanceCnCriteria) && advanceCnCriteria != null) {
                menuDetails.put("advanceCnCriteria", advanceCnCriteria);
            } else {
                menuDetails.put("advanceCnCriteria", "C1");
            }
            if (!"".equals(advanceHelpdeskCriteria) && advanceHelpdeskCriteria != null) {
                menuDetails.put("advanceHelpdeskCriteria", advanceHelpdeskCriteria);
            } else {
                menuDetails.put("advanceHelpdeskCriteria", "C1");
            }
            menuDetails.put("ispmphelpdeskCriteria", ispmphelpdeskCriteria);
            menuDetails.put("ishelpdeskpmpCriteria", ishelpdeskpmpCriteria);
            menuDetails.put("ishelpdeskvalueCriteria", ishelpdeskvalueCriteria);
            menuDetails.put("isChangeIDConfigd", isHelpDeskChangeIdStatusConfigured);
            menuDetails.put("changeIdStatus", changeIdStatus);

            Hashtable criteriaDetails = new Hashtable();
            int criteriaDetailsSize = 0;
            criteriaDetails = HelpDeskUtil.getHelpDeskCriteriaDetails(appName);
            // The table holds six entries per criterion with suffixes starting at _0, so integer
            // division gives the row count: 12 entries give 2 criteria and 5 entries give 0.
            criteriaDetailsSize = criteriaDetails.size() / 6;

            // With nothing saved, the ids and unselected option lists sit directly on menuDetails
            // rather than in an array; isMapped false tells the page to use this flat form.
            if (criteriaDetailsSize <= 0) {
                boolean isConfigured = false;
                menuDetails.put("isMapped", false);
                menuDetails.put("rowID", rowID);
                menuDetails.put("hdCriteria", "hdcriteria_" + rowID);
                menuDetails.put("criterClImg", "criterClImg_" + rowID);
                menuDetails.put("hdRowID", "helpdeskColumn_" + rowID);
                menuDetails.put("critRowID", "selectCriteria_" + rowID);
                menuDetails.put("condRowID", "matchType_" + rowID);
                menuDetails.put("pmpRowID", "pmpColumn_" + rowID);
                menuDetails.put("critDisplayId", "critDisplayId_" + rowID);
                // isConfigured false makes each helper select its placeholder or default option
                // and put no selected flag on the other options.
                JSONArray tableColumns = getColumnNamesForTable(isConfigured, null);
                menuDetails.put("resourceColumns", tableColumns);
                tableColumns = getCriteriaForTable(isConfigured, null, null);
                menuDetails.put("criteriaColumns", tableColumns);
                tableColumns = getHelpdeskColumnsForTable(appName, isConfigured, null);
                menuDetails.put("helpdeskColumns", tableColumns);
                tableColumns = getConditionForTable(isConfigured, null);
                menuDetails.put("conditionColumns", tableColumns);

            } else {
                menuDetails.put("isMapped", true);
                boolean isConfigured = true;
                JSONArray constructedJson = new JSONArray();
                // Each saved criterion becomes one object in criteriaDetails, named "C1", "C2" and
                // so on from its zero-based index.
                for (int critCount = 0; critCount < criteriaDetailsSize; critCount++) {
                    JSONObject criteriaJson = new JSONObject();
                    criteriaJson.put("rowID", rowID);
                    String critName = "C" + (critCount + 1);
                    criteriaJson.put("critName", critName);
                    criteriaJson.put("hdRowID", "helpdeskColumn_" + rowID);
                    criteriaJson.put("critRowID", "selectCriteria_" + rowID);
                    criteriaJson.put("condRowID", "matchType_" + rowID);
                    criteriaJson.put("pmpRowID", "pmpColumn_" + rowID);
                    criteriaJson.put("reportRowID", "report_" + rowID);
                    criteriaJson.put("criterClImg", "criterClImg_" + rowID);
                    criteriaJson.put("critID", "C" + (critCount + 1));
                    criteriaJson.put("critDisplayId", "critDisplayId_" + rowID);

                    // The same SELECTCOLUMN_ value serves as critColumn, which chooses between the
                    // ordering and text option sets, and as the selected value, which marks one
                    // option within that set.
                    String critColumn = (String) criteriaDetails.get("SELECTCOLUMN_" + critCount);
                    String selectedPmpColumn = (String) criteriaDetails.get("PMPCOLUMN_" + critCount);
                    String selectedCriteriaColumn = (String) criteriaDetails.get("SELECTCOLUMN_" + critCount);
                    String selectedHelpdeskCOlumn = (String) criteriaDetails.get("HELPDESKCOLUMN_" + critCount);
                    String selectedConditionColumn = (String) criteriaDetails.get("MATCHTYPE_" + critCount);
                    // The stored display id is cast to Long as stored and passed through without a
                    // default.
                    Long displayIdValue = (Long) criteriaDetails.get("CRITDISPLAYID_" + critCount);
                    criteriaJson.put("critDisplayIdValue", displayIdValue);

                    JSONArray tableColumns = getColumnNamesForTable(isConfigured, selectedPmpColumn);
                    criteriaJson.put("resourceColumns", tableColumns);
                    tableColumns = getCriteriaForTable(isConfigured, selectedCriteriaColumn, critColumn);
                    criteriaJson.put("criteriaColumns", tableColumns);
                    tableColumns = getHelpdeskColumnsForTable(appName, isConfigured, selectedHelpdeskCOlumn);
                    criteriaJson.put("helpdeskColumns", tableColumns);
                    tableColumns = getConditionForTable(isConfigured, selectedConditionColumn);
                    criteriaJson.put("conditionColumns", tableColumns);

                    constructedJson.put(criteriaJson);
                    // A fresh random number for the next row, so each row's element ids get a new
                    // suffix.
                    rowID = (long) (100 + secretKey.nextInt(900));

                }
                menuDetails.put("criteriaDetails", constructedJson);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting mapping details  : ", ex);
        }
    }

    public static void getHelpdeskVsPMPMapping(String appName, JSONObject menuDetails) {
        try {
            SecureRandom secretKey = new SecureRandom();
            Long rowID = (long) (100 + secretKey.nextInt(900));
            Hashtable criteriaDetails = new Hashtable();
            int criteriaDetailsSize = 0;
            criteriaDetails = HelpDeskUtil.getHelpDeskPmpCriteriaDetails(appName);
            // Six entries per criterion, as in the forward mapping: 18 entries give 3 rows, C1 to
            // C3.
            criteriaDetailsSize = criteriaDetails.size() / 6;

            if (criteriaDetailsSize <= 0) {
                boolean isConfigured = false;
                menuDetails.put("isHdMapped", false);
                menuDetails.put("rowIDHd", rowID);
                // The "@hd_" prefix keeps these element ids apart from the forward table's ids,
                // which would otherwise collide when rowID draws the same number.
                menuDetails.put("hdCriteriaHd", "hdcriteria@hd_" + rowID);
                menuDetails.put("criterClImgHd", "criterClImg@hd_" + rowID);
                menuDetails.put("hdRowIDHd", "helpdeskColumn@hd_" + rowID);
                menuDetails.put("critRowIDHd", "selectCriteria@hd_" + rowID);
                menuDetails.put("condRowIDHd", "matchType@hd_" + rowID);
                menuDetails.put("pmpRowIDHd", "pmpColumn@hd_" + rowID);
                menuDetails.put("critDisplayIdHd", "critDisplayId@hd_" + rowID);
                JSONArray tableColumns = getColumnNamesForTable(isConfigured, null);
                menuDetails.put("resourceColumnsHd", tableColumns);
                tableColumns = getCriteriaForTable(isConfigured, null, null);
                menuDetails.put("criteriaColumnsHd", tableColumns);
                tableColumns = getHelpdeskColumnsForTable(appName, isConfigured, null);
                menuDetails.put("helpdeskColumnsHd", tableColumns);
                tableColumns = getConditionForTable(isConfigured, null);
                menuDetails.put("conditionColumnsHd", tableColumns);

            } else {
                menuDetails.put("isHdMapped", true);
                boolean isConfigured = true;
                JSONArray constructedJson = new JSONArray();
                for (int critCount = 0; critCount < criteriaDetailsSize; critCount++) {
                    JSONObject criteriaJson = new JSONObject();
                    criteriaJson.put("rowIDHd", rowID);
                    String critName = "C" + (critCount + 1);
                    criteriaJson.put("critNameHd", critName);
                    criteriaJson.put("hdRowIDHd", "helpdeskColumn@hd_" + rowID);
                    criteriaJson.put("critRowIDHd", "selectCriteria@hd_" + rowID);
                    criteriaJson.put("condRowIDHd", "matchType@hd_" + rowID);
                    criteriaJson.put("pmpRowIDHd", "pmpColumn@hd_" + rowID);
                    criteriaJson.put("reportRowIDHd", "report@hd_" + rowID);
                    criteriaJson.put("criterClImgHd", "criterClImg@hd_" + rowID);
                    criteriaJson.put("critIDHd", "C" + (critCount + 1));
                    criteriaJson.put("critDisplayIdHd", "critDisplayId@hd_" + rowID);

                    // As in the forward table, SELECTCOLUMN_ both picks the option set and marks
                    // the selected option.
                    String critColumn = (String) criteriaDetails.get("SELECTCOLUMN_" + critCount);
                    String selectedPmpColumn = (String) criteriaDetails.get("PMPCOLUMN_" + critCount);
                    String selectedCriteriaColumn = (String) criteriaDetails.get("SELECTCOLUMN_" + critCount);
                    String selectedHelpdeskCOlumn = (String) criteriaDetails.get("HELPDESKCOLUMN_" + critCount);
                    String selectedConditionColumn = (String) criteriaDetails.get("MATCHTYPE_" + critCount);
                    Long displayIdValue = (Long) criteriaDetails.get("CRITDISPLAYID_" + critCount);
                    criteriaJson.put("critDisplayIdValue", displayIdValue);
                    JSONArray tableColumns = getColumnNamesForTable(isConfigured, selectedPmpColumn);
                    criteriaJson.put("resourceColumnsHd", tableColumns);
                    tableColumns = getCriteriaForTable(isConfigured, selectedCriteriaColumn, critColumn);
                    criteriaJson.put("criteriaColumnsHd", tableColumns);
                    tableColumns = getHelpdeskColumnsForTable(appName, isConfigured, selectedHelpdeskCOlumn);
                    criteriaJson.put("helpdeskColumnsHd", tableColumns);
                    tableColumns = getConditionForTable(isConfigured, selectedConditionColumn);
                    criteriaJson.put("conditionColumnsHd", tableColumns);

                    constructedJson.put(criteriaJson);
                    rowID = (long) (100 + secretKey.nextInt(900));
                }
                // Written only after every row is built; any exception inside the loop leaves
                // criteriaDetailsHd absent.
                menuDetails.put("criteriaDetailsHd", constructedJson);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting mapping details  : ", ex);
        }
    }

    /**
     * Builds the options for the local column drop-down: a "-1" placeholder, ten fixed login,
     * resource and account fields, then each custom resource and account column that has a label.
     * When isConfigured is true each option gets selected true only if its value equals
     * selectedPmpColumn; when false only the placeholder carries a selected flag. Any exception
     * inside the try yields an empty array instead of a partial one.
     */
    private static JSONArray getColumnNamesForTable(boolean isConfigured, String selectedPmpColumn) {
        JSONArray columnNames = new JSONArray();
        HashMap resourceCustLabels = PMPUtils.getResourceCustDetails(1L, true);
        HashMap accountCustLabels = PMPUtils.getAccountCustDetails(1L, true);
        JSONObject columnObj;
        try {
            columnObj = new JSONObject();
            // The placeholder is preselected only for a new, unconfigured row; for a saved row its
            // selected flag is false.
            columnObj.put("value", "-1");
            if (isConfigured) {
                columnObj.put("selected", false);
            } else {
                columnObj.put("selected", true);
            }
            columnObj.put("id", "-1");
            columnObj.put("title", I18NUserUtil.getMsg("jsp.reports.customreports.Select_Column"));
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "LOGGEDINUSER");
            columnObj.put("title", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.PMPLoginName"));
            // Every fixed option repeats this test: a saved row marks exactly the option whose
            // value equals selectedPmpColumn, and a null selection marks none of them.
            if (isConfigured) {
                if ("LOGGEDINUSER".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "LOGGEDINUSER_FULLNAME");
            columnObj.put("title", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.AdvanceConfig.Full_Name"));
            if (isConfigured) {
                if ("LOGGEDINUSER_FULLNAME".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "LOGGEDINUSER_EMAIL");
            columnObj.put("title", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.AdvanceConfig.User_Email"));
            if (isConfigured) {
                if ("LOGGEDINUSER_EMAIL".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "Ptrx_Resource@RESOURCENAME");
            columnObj.put("title", I18NUserUtil.getMsg("java.ReportUtil.Resource_Name"));
            if (isConfigured) {
                if ("Ptrx_Resource@RESOURCENAME".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "Ptrx_Resource@IPADDRESS");
            columnObj.put("title", I18NUserUtil.getMsg("java.ReportUtil.DNS_Name"));
            if (isConfigured) {
                if ("Ptrx_Resource@IPADDRESS".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "Ptrx_Account@LOGINNAME");
            columnObj.put("title", I18NUserUtil.getMsg("java.CriteriaGroup.User_Account"));
            if (isConfigured) {
                if ("Ptrx_Account@LOGINNAME".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "Ptrx_ResourceSystem@OPERATINGSYSTEM");
            columnObj.put("title", I18NUserUtil.getMsg("java.ReportUtil.Resource_Type"));
            if (isConfigured) {
                if ("Ptrx_ResourceSystem@OPERATINGSYSTEM".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "Ptrx_Resource@RESOURCEDESC");
            columnObj.put("title", I18NUserUtil.getMsg("java.ReportUtil.Resource_Description"));
            if (isConfigured) {
                if ("Ptrx_Resource@RESOURCEDESC".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "Ptrx_Resource@DEPARTMENT");
            columnObj.put("title", I18NUserUtil.getMsg("java.ReportUtil.Department"));
            if (isConfigured) {
                if ("Ptrx_Resource@DEPARTMENT".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "Ptrx_Resource@LOCATION");
            columnObj.put("title", I18NUserUtil.getMsg("java.ReportUtil.Location"));
            if (isConfigured) {
                if ("Ptrx_Resource@LOCATION".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            columnObj = new JSONObject();
            columnObj.put("value", "Ptrx_Resource@DOMAINNAME");
            columnObj.put("title", I18NUserUtil.getMsg("java.PciReportUtil.Domain_Name"));
            if (isConfigured) {
                if ("Ptrx_Resource@DOMAINNAME".equals(selectedPmpColumn)) {
                    columnObj.put("selected", true);
                } else {
                    columnObj.put("selected", false);
                }
            }
            columnNames.put(columnObj);
            // Custom column values join a table prefix with the slot name, for example
            // "Ptrx_Resource@COLUMN" plus "_CHAR3" gives "Ptrx_Resource@COLUMN_CHAR3", and this is
            // what a saved selection must equal to be matched.
            String resValue = "Ptrx_Resource@COLUMN";
            String accValue = "Ptrx_Account@COLUMN";
            // Checks nine text, four numeric and four date slots for resources, then the same
            // seventeen for accounts; a slot without a label in the returned map is skipped, so
            // unlabelled custom columns never appear.
            for (int charColumn = 1; charColumn <= 9; charColumn++) {
                columnObj = new JSONObject();
                if (((String) resourceCustLabels.get("COLUMN_CHAR" + charColumn)) != null) {
                    String columnVal = resValue + "_CHAR" + charColumn;
                    columnObj.put("value", columnVal);
                    // The label goes through ClientUtil.escapeChars with backslash and single
                    // quote as the characters argument before it becomes the title.
                    columnObj.put("title", ClientUtil.escapeChars(((String) resourceCustLabels.get("COLUMN_CHAR" + charColumn)), "\\\'"));
                    if (isConfigured) {
                        if (columnVal.equals(selectedPmpColumn)) {
                            columnObj.put("selected", true);
                        } else {
                            columnObj.put("selected", false);
                        }
                    }
                    columnNames.put(columnObj);
                }
            }
            for (int longColumn = 1; longColumn <= 4; longColumn++) {
                columnObj = new JSONObject();
                if (((String) resourceCustLabels.get("COLUMN_LONG" + longColumn)) != null) {
                    String columnVal = resValue + "_LONG" + longColumn;
                    columnObj.put("value", columnVal);
                    columnObj.put("title", ClientUtil.escapeChars(((String) resourceCustLabels.get("COLUMN_LONG" + longColumn)), "\\\'"));
                    if (isConfigured) {
                        if (columnVal.equals(selectedPmpColumn)) {
                            columnObj.put("selected", true);
                        } else {
                            columnObj.put("selected", false);
                        }
                    }
                    columnNames.put(columnObj);
                }
            }
            for (int dateColumn = 1; dateColumn <= 4; dateColumn++) {
                columnObj = new JSONObject();
                if (((String) resourceCustLabels.get("COLUMN_DATE" + dateColumn)) != null) {
                    String columnVal = resValue + "_DATE" + dateColumn;
                    columnObj.put("value", columnVal);
                    columnObj.put("title", ClientUtil.escapeChars(((String) resourceCustLabels.get("COLUMN_DATE" + dateColumn)), "\\\'"));
                    if (isConfigured) {
                        if (columnVal.equals(selectedPmpColumn)) {
                            columnObj.put("selected", true);
                        } else {
                            columnObj.put("selected", false);
                        }
                    }
                    columnNames.put(columnObj);
                }
            }
            for (int charColumn = 1; charColumn <= 9; charColumn++) {
                columnObj = new JSONObject();
                if (((String) accountCustLabels.get("COLUMN_CHAR" + charColumn)) != null) {
                    String columnVal = accValue + "_CHAR" + charColumn;
                    columnObj.put("value", columnVal);
                    columnObj.put("title", ClientUtil.escapeChars(((String) accountCustLabels.get("COLUMN_CHAR" + charColumn)), "\\\'"));
                    if (isConfigured) {
                        if (columnVal.equals(selectedPmpColumn)) {
                            columnObj.put("selected", true);
                        } else {
                            columnObj.put("selected", false);
                        }
                    }
                    columnNames.put(columnObj);
                }
            }
            for (int longColumn = 1; longColumn <= 4; longColumn++) {
                columnObj = new JSONObject();
                if (((String) accountCustLabels.get("COLUMN_LONG" + longColumn)) != null) {
                    String columnVal = accValue + "_LONG" + longColumn;
                    columnObj.put("value", columnVal);
                    columnObj.put("title", ClientUtil.escapeChars(((String) accountCustLabels.get("COLUMN_LONG" + longColumn)), "\\\'"));
                    if (isConfigured) {
                        if (columnVal.equals(selectedPmpColumn)) {
                            columnObj.put("selected", true);
                        } else {
                            columnObj.put("selected", false);
                        }
                    }
                    columnNames.put(columnObj);
                }
            }
            for (int dateColumn = 1; dateColumn <= 4; dateColumn++) {
                columnObj = new JSONObject();
                if (((String) accountCustLabels.get("COLUMN_DATE" + dateColumn)) != null) {
                    String columnVal = accValue + "_DATE" + dateColumn;
                    columnObj.put("value", columnVal);
                    columnObj.put("title", ClientUtil.escapeChars(((String) accountCustLabels.get("COLUMN_DATE" + dateColumn)), "\\\'"));
                    if (isConfigured) {
                        if (columnVal.equals(selectedPmpColumn)) {
                            columnObj.put("selected", true);
                        } else {
                            columnObj.put("selected", false);
                        }
                    }
                    columnNames.put(columnObj);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting resource columns  : ", ex);
            columnNames = new JSONArray();
        }
        return columnNames;
    }

    /**
     * Builds the comparison-operator drop-down: a "-1" placeholder, then four ordering operators
     * or six text operators depending on critColumn. Selection marking follows the same
     * isConfigured rule as the column list.
     */
    private static JSONArray getCriteriaForTable(boolean isConfigured, String selectedCriteriaColumn, String critColumn) {
        JSONArray criteriaNames = new JSONArray();
        try {
            JSONObject criteriaObj = new JSONObject();
            criteriaObj.put("value", "-1");
            criteriaObj.put("id", "-1");
            if (isConfigured) {
                criteriaObj.put("selected", false);
            } else {
                criteriaObj.put("selected", true);
            }
            criteriaObj.put("title", I18NUserUtil.getMsg("jsp.reports.customreports.Select_Criteria"));
            criteriaNames.put(criteriaObj);
            criteriaObj = new JSONObject();
            // The ordering set is used when critColumn is a non-empty substring of "COLUMN_DATE"
            // or is one of the four ordering values. For example "LESS_THAN" gives less than,
            // greater than, less or equal and greater or equal; "EQUAL" or null gives the six text
            // operators.
            if ((critColumn != null && !("".equals(critColumn)) && "COLUMN_DATE".indexOf(critColumn) != -1) || "LESS_THAN".equals(critColumn) || "GREATER_THAN".equals(critColumn) || "LESS_THAN_EQUAL".equals(critColumn) || "GREATER_THAN_EQUAL".equals(critColumn)) {
                criteriaObj.put("value", "LESS_THAN");
                criteriaObj.put("title", "less than");
                if (isConfigured) {
                    if ("LESS_THAN".equals(selectedCriteriaColumn)) {
                        criteriaObj.put("selected", true);
                    } else {
                        criteriaObj.put("selected", false);
                    }
                }
                criteriaNames.put(criteriaObj);
                criteriaObj = new JSONObject();
                criteriaObj.put("value", "GREATER_THAN");
                criteriaObj.put("title", "greater than");
                if (isConfigured) {
                    if ("GREATER_THAN".equals(selectedCriteriaColumn)) {
                        criteriaObj.put("selected", true);
                    } else {
                        criteriaObj.put("selected", false);
                    }
                }
                criteriaNames.put(criteriaObj);
                criteriaObj = new JSONObject();
                criteriaObj.put("value", "LESS_THAN_EQUAL");
                criteriaObj.put("title", "less or equal");
                if (isConfigured) {
                    if ("LESS_THAN_EQUAL".equals(selectedCriteriaColumn)) {
                        criteriaObj.put("selected", true);
                    } else {
                        criteriaObj.put("selected", false);
                    }
                }
                criteriaNames.put(criteriaObj);
                criteriaObj = new JSONObject();
                criteriaObj.put("value", "GREATER_THAN_EQUAL");
                criteriaObj.put("title", "greater or equal");
                if (isConfigured) {
                    if ("GREATER_THAN_EQUAL".equals(selectedCriteriaColumn)) {
                        criteriaObj.put("selected", true);
                    } else {
                        criteriaObj.put("selected", false);
                    }
                }
                criteriaNames.put(criteriaObj);
            } else {
                criteriaObj.put("value", "EQUAL");
                criteriaObj.put("title", "is");
                if (isConfigured) {
                    if ("EQUAL".equals(selectedCriteriaColumn)) {
                        criteriaObj.put("selected", true);
                    } else {
                        criteriaObj.put("selected", false);
                    }
                }
                criteriaNames.put(criteriaObj);
                criteriaObj = new JSONObject();
                criteriaObj.put("value", "NOT_EQUAL");
                criteriaObj.put("title", "is not");
                if (isConfigured) {
                    if ("NOT_EQUAL".equals(selectedCriteriaColumn)) {
                        criteriaObj.put("selected", true);
                    } else {
                        criteriaObj.put("selected", false);
                    }
                }
                criteriaNames.put(criteriaObj);
                criteriaObj = new JSONObject();
                criteriaObj.put("value", "CONTAINS");
                criteriaObj.put("title", "contains");
                if (isConfigured) {
                    if ("CONTAINS".equals(selectedCriteriaColumn)) {
                        criteriaObj.put("selected", true);
                    } else {
                        criteriaObj.put("selected", false);
                    }
                }
                criteriaNames.put(criteriaObj);
                criteriaObj = new JSONObject();
                criteriaObj.put("value", "NOT_CONTAINS");
                criteriaObj.put("title", "not contains");
                if (isConfigured) {
                    if ("NOT_CONTAINS".equals(selectedCriteriaColumn)) {
                        criteriaObj.put("selected", true);
                    } else {
                        criteriaObj.put("selected", false);
                    }
                }
                criteriaNames.put(criteriaObj);
                criteriaObj = new JSONObject();
                criteriaObj.put("value", "STARTS_WITH");
                criteriaObj.put("title", "start with");
                if (isConfigured) {
                    if ("STARTS_WITH".equals(selectedCriteriaColumn)) {
                        criteriaObj.put("selected", true);
                    } else {
                        criteriaObj.put("selected", false);
                    }
                }
                criteriaNames.put(criteriaObj);
                criteriaObj = new JSONObject();
                criteriaObj.put("value", "ENDS_WITH");
                criteriaObj.put("title", "endwith");
                if (isConfigured) {
                    if ("ENDS_WITH".equals(selectedCriteriaColumn)) {
                        criteriaObj.put("selected", true);
                    } else {
                        criteriaObj.put("selected", false);
                    }
                }
                criteriaNames.put(criteriaObj);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting resource columns  : ", ex);
            criteriaNames = new JSONArray();
        }
        return criteriaNames;
    }

    /**
     * Builds the help desk column drop-down for appName from a table of COLUMNNAME_i and
     * COLUMNID_i pairs. The value of each option is the column id, but a saved selection is
     * matched by column name.
     */
    private static JSONArray getHelpdeskColumnsForTable(String appName, boolean isConfigured, String selectedHelpdeskColumn) throws Exception {
        JSONArray helpdeskColumnNames = new JSONArray();
        Hashtable helpdeskColumns = new Hashtable();
        // This fetch runs outside the try, so its failure is thrown to the caller, which is why
        // the method declares Exception.
        helpdeskColumns = HelpDeskUtil.getHelpDeskColumns(appName);
        JSONObject hdColumnObj;
        // Two entries per column: a table of 6 entries yields columns 0 to 2.
        int helpdeskColumnsSize = helpdeskColumns.size() / 2;
        try {
            hdColumnObj = new JSONObject();
            hdColumnObj.put("value", "-1");
            hdColumnObj.put("id", "-1");
            if (isConfigured) {
                hdColumnObj.put("selected", false);
            } else {
                hdColumnObj.put("selected", true);
            }
            hdColumnObj.put("title", I18NUserUtil.getMsg("jsp.reports.customreports.Select_Column"));
            helpdeskColumnNames.put(hdColumnObj);
            for (int hdColumn = 0; hdColumn < helpdeskColumnsSize; hdColumn++) {
                hdColumnObj = new JSONObject();
                String columnTitle = (String) helpdeskColumns.get("COLUMNNAME_" + hdColumn);
                // The value is the numeric id while selection below compares the title, so
                // selectedHelpdeskColumn must hold the column name to be matched.
                hdColumnObj.put("value", (Long) helpdeskColumns.get("COLUMNID_" + hdColumn));
                hdColumnObj.put("title", columnTitle);
                if (isConfigured) {
                    // A missing COLUMNNAME entry makes this call throw; the catch then returns an
                    // empty list.
                    if (columnTitle.equals(selectedHelpdeskColumn)) {
                        hdColumnObj.put("selected", true);
                    } else {
                        hdColumnObj.put("selected", false);
                    }
                }
                helpdeskColumnNames.put(hdColumnObj);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting mapping details  : ", ex);
            helpdeskColumnNames = new JSONArray();
        }
        return helpdeskColumnNames;
    }

    /**
     * Returns the two join options, AND then OR. New rows default to AND selected; saved rows
     * select the one whose value equals the stored match type, so a value other than "and" or "or"
     * leaves both unselected.
     */
    private static JSONArray getConditionForTable(boolean isConfigured, String selectedConditionColumn) {
        JSONArray conditionNames = new JSONArray();
        try {
            JSONObject conditionObj;
            conditionObj = new JSONObject();
            if (isConfigured) {
                if ("and".equals(selectedConditionColumn)) {
                    conditionObj.put("selected", true);
                } else {
                    conditionObj.put("selected", false);
                }
            } else {
                conditionObj.put("selected", true);
            }
            conditionObj.put("value", "and");
            conditionObj.put("title", "AND");
            conditionNames.put(conditionObj);
            conditionObj = new JSONObject();
            if (isConfigured) {
                if ("or".equals(selectedConditionColumn)) {
                    conditionObj.put("selected", true);
                } else {
                    conditionObj.put("selected", false);
                }
            } else {
                conditionObj.put("selected", false);
            }
            conditionObj.put("value", "or");
            conditionObj.put("title", "OR");
            conditionNames.put(conditionObj);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting mapping details  : ", ex);
            conditionNames = new JSONArray();
        }
        return conditionNames;
    }

    /**
     * Fills menuDetails for the custom-implementation dialog: configured and approved flags, the
     * class name and description, whether the settings are new, the app's display name, and the
     * users who can approve, excluding userId. Returns the same object it was given, also after a
     * logged failure.
     */
    public static JSONObject getCustomImplDetails(JSONObject menuDetails, String appName, Long userId) {
        try {

            // The default class name is built from appName and is only kept when no custom
            // settings are stored.
            String implClass = "com.manageengine.ts." + appName + "Impl";
            String description = "";
            boolean isClassImplConfigured = HelpDeskUtil.isHelpDeskAdvancedImplConfig(appName);
            boolean isClassImplApproved = HelpDeskUtil.isHelpDeskAdvancedImplApproved(appName);
            boolean helpdeskDetailsAvail = HelpDeskUtil.isHelpDeskSettingsConfigured(appName);
            Hashtable helpdeskCred = HelpDeskUtil.getHelpDeskCustomImplSettings(appName);
            // isNewImpl is true exactly when no custom settings are stored; stored settings
            // replace the default class name and description, with a null description turned into
            // "".
            Boolean isNewImpl = helpdeskCred.isEmpty();
            if (!helpdeskCred.isEmpty()) {
                implClass = (String) helpdeskCred.get("ClassName");
                description = (String) helpdeskCred.get("Description");
                if (description == null) {
                    description = "";
                }
                isNewImpl = false;
            }
            menuDetails.put("isCustomImpl", isClassImplConfigured);
            menuDetails.put("isCustomImplApproved", isClassImplApproved);
            menuDetails.put("helpdeskDetailsAvail", helpdeskDetailsAvail);
            menuDetails.put("implClass", implClass);
            menuDetails.put("implDesc", description);
            // Stored as the string "true" or "false" rather than a JSON boolean.
            menuDetails.put("isNewImpl", (isNewImpl).toString());
            menuDetails.put("userId", userId);
            // The "Others" entry shows a configured name when one is set and not empty, otherwise
            // the localised "Others" label; every other app uses its display name.
            if ("Others".equals(appName)) {
                String othersDisplayName = PMPUtils.getConfiguration("HELPDESKOTHERSNAME");
                othersDisplayName = (othersDisplayName != null && !"".equals(othersDisplayName)) ? othersDisplayName : I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Others");
                menuDetails.put("appFullName", othersDisplayName);
            } else {
                menuDetails.put("appFullName", HelpDeskUtil.getAppDisplayName(appName));
            }
            // Users holding the integration feature role, keyed by user id; the second element of
            // each value is used as the display name.
            Map<Long, String[]> technicians = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("HelpDeskIntegration").roleName, false, true);
            // The requesting user is removed so no one is offered as approver of their own
            // implementation.
            technicians.remove(userId);
            JSONArray userList = new JSONArray();
            JSONObject approvalUsers = new JSONObject();
            // Each remaining user becomes an object with userId as a string and dispName.
            for (Map.Entry<Long, String[]> tech : technicians.entrySet()) {
                approvalUsers.put("userId", String.valueOf(tech.getKey()));
                approvalUsers.put("dispName", tech.getValue()[1]);
                userList.put(approvalUsers);
                // A new object per user is needed because the array holds references; reusing one
                // object would make every entry show the last user.
                approvalUsers = new JSONObject();
            }
            // Counted after the removal, so a requester who is the only role holder gets
            // isApproverPresent false.
            if (technicians.size() > 0) {
                menuDetails.put("isApproverPresent", true);
            } else {
                menuDetails.put("isApproverPresent", false);
            }
            menuDetails.put("approvalUsers", userList);
            menuDetails.put("hoverMsg", I18NUserUtil.getMsg("jsp.AddListenerDetails.An_email_will_be_sent"));
            menuDetails.put("isSlave", ClientUtil.isSlave());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting Custom implementation details  : ", ex);
        }
        return menuDetails;
    }

    public static JSONObject getConditionCriteria(JSONObject menuDetails, String appName) {
        try {
            SecureRandom secretKey = new SecureRandom();
            Long rowID = (long) (100 + secretKey.nextInt(900));
            Hashtable criteriaDetails = new Hashtable();
            int criteriaDetailsSize = 0;
            criteriaDetails = HelpDeskUtil.getHelpDeskCnCriteriaDetails(appName);
            criteriaDetailsSize = criteriaDetails.size() / 6;

            if (criteriaDetailsSize <= 0) {
                boolean isConfigured = false;
                // When the value mode is on but no condition rows exist, the flags switch back to
                // the first mode. opt returns null for a missing key, and
                // Boolean.TRUE.equals(null) is false, so without an earlier mapping call this step
                // does nothing.
                if (Boolean.TRUE.equals(menuDetails.opt("ishelpdeskvalueCriteria"))) {
                    menuDetails.put("ishelpdeskvalueCriteria", false);
                    menuDetails.put("ispmphelpdeskCriteria", true);
                }
                menuDetails.put("isCnMapped", false);
                menuDetails.put("cnRowID", rowID);
                // The "@_" form keeps these ids apart from the forward "_" and reverse "@hd_"
                // tables on the same page.
                menuDetails.put("hdCriteriaCn", "hdcriteria@_" + rowID);
                menuDetails.put("criterClImgCn", "criterClImg@_" + rowID);
                menuDetails.put("hdRowIDCn", "helpdeskColumn@_" + rowID);
                menuDetails.put("critRowIDCn", "selectCriteria@_" + rowID);
                menuDetails.put("critValTDCn", "CritValTD@_" + rowID);
                menuDetails.put("condRowIDCn", "matchType@_" + rowID);
                menuDetails.put("valueFieldCn", "valuefield@_" + rowID);
                menuDetails.put("critDisplayIdCn", "critDisplayId@_" + rowID);
                JSONArray tableColumns = getCriteriaForTable(isConfigured, null, null);
                menuDetails.put("cnCriteriaColumns", tableColumns);
                tableColumns = getHelpdeskColumnsForTable(appName, isConfigured, null);
                menuDetails.put("cnHelpdeskColumns", tableColumns);
                tableColumns = getConditionForTable(isConfigured, null);
                menuDetails.put("cnConditionColumns", tableColumns);

            } else {
                menuDetails.put("isCnMapped", true);
                boolean isConfigured = true;
                JSONArray constructedCondJson = new JSONArray();
                // Six entries per condition, as in the mapping tables; for example 6 entries
                // produce the single row C1.
                for (int condCount = 0; condCount < criteriaDetailsSize; condCount++) {
                    JSONArray tableColumns;
                    // The help desk column name, not the match type, is passed as critColumn, so
                    // it alone decides between the ordering and text operator sets for this row.
                    String columnName = (String) criteriaDetails.get("HELPDESKCOLUMN_" + condCount);
                    JSONObject condCriteriaJson = new JSONObject();
                    condCriteriaJson.put("cnRowID", rowID);
                    String critName = "C" + (condCount + 1);
                    condCriteriaJson.put("critNameCn", critName);
                    condCriteriaJson.put("hdCriteriaCn", "hdcriteria@_" + rowID);
                    condCriteriaJson.put("criterClImgCn", "criterClImg@_" + rowID);
                    condCriteriaJson.put("hdRowIDCn", "helpdeskColumn@_" + rowID);
                    condCriteriaJson.put("critRowIDCn", "selectCriteria@_" + rowID);
                    condCriteriaJson.put("critValTDCn", "CritValTD@_" + rowID);
                    condCriteriaJson.put("condRowIDCn", "matchType@_" + rowID);
                    condCriteriaJson.put("valueFieldCn", "valuefield@_" + rowID);
                    condCriteriaJson.put("critDisplayIdCn", "critDisplayId@_" + rowID);
                    condCriteriaJson.put("reportRowIDCn", "report@_" + rowID);

                    String selectedCriteriaColumn = (String) criteriaDetails.get("SELECTCOLUMN_" + condCount);
                    String selectedHelpdeskCOlumn = (String) criteriaDetails.get("HELPDESKCOLUMN_" + condCount);
                    String selectedConditionColumn = (String) criteriaDetails.get("MATCHTYPE_" + condCount);
                    // The stored comparison value is passed through unchanged for the value field.
                    String selectedValueColumn = (String) criteriaDetails.get("VALUE_" + condCount);
                    condCriteriaJson.put("cnValueColumn", selectedValueColumn);
                    Long displayIdValue = (Long) criteriaDetails.get("CRITDISPLAYID_" + condCount);
                    condCriteriaJson.put("critDisplayIdValue", displayIdValue);
                    tableColumns = getCriteriaForTable(isConfigured, selectedCriteriaColumn, columnName);
                    condCriteriaJson.put("cnCriteriaColumns", tableColumns);
                    tableColumns = getHelpdeskColumnsForTable(appName, isConfigured, selectedHelpdeskCOlumn);
                    condCriteriaJson.put("cnHelpdeskColumns", tableColumns);
                    tableColumns = getConditionForTable(isConfigured, selectedConditionColumn);
                    condCriteriaJson.put("cnConditionColumns", tableColumns);

                    constructedCondJson.put(condCriteriaJson);
                    rowID = (long) (100 + secretKey.nextInt(900));
                }
                menuDetails.put("condCriteriaDetails", constructedCondJson);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting Condition Criteria details  : ", ex);
        }
        return menuDetails;
    }

    /**
     * Fills menuDetails for the approval view of a custom implementation: class name, trimmed
     * class name, description, whether a record exists, and the app's display name. When a record
     * exists it also adds whether userId owns it, its approval state, its id and the slave flag.
     */
    public static void getHelpDeskCustomImplConfig(JSONObject menuDetails, String appName, Long userId) {
        try {
            Hashtable customImplApproveCredentials = HelpDeskUtil.getHelpDeskImplApprovalSettingCredential(appName);
            // With no record these gets return null; org.json's put with a null value removes the
            // key instead of storing null.
            menuDetails.put("implClass", (String) customImplApproveCredentials.get("ImplClass"));
            menuDetails.put("trimmedImplClass", HelpDeskUtil.getTrimmedImplClass((String) customImplApproveCredentials.get("ImplClass")));
            menuDetails.put("description", (String) customImplApproveCredentials.get("Description"));
            boolean isEmpty = customImplApproveCredentials.isEmpty();
            menuDetails.put("isApprovalEmpty", isEmpty);
            // Same display-name rule as in getCustomImplDetails: a configured non-empty "Others"
            // name, else the localised label.
            if ("Others".equals(appName)) {
                String othersDisplayName = PMPUtils.getConfiguration("HELPDESKOTHERSNAME");
                othersDisplayName = (othersDisplayName != null && !"".equals(othersDisplayName)) ? othersDisplayName : I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Others");
                menuDetails.put("appFullName", othersDisplayName);
            } else {
                menuDetails.put("appFullName", HelpDeskUtil.getAppDisplayName(appName));
            }
            // Owner, approval and id keys exist only when a record exists, so the page must check
            // isApprovalEmpty first.
            if (!isEmpty) {
                Long customImplOwner = (Long) customImplApproveCredentials.get("Owner");
                Boolean isCustomImplApproved = (Boolean) customImplApproveCredentials.get("IsApproved");
                // A record without an Owner entry makes this call throw, and the catch leaves the
                // remaining keys unset.
                if (customImplOwner.equals(userId)) {
                    menuDetails.put("isCustImplOwner", true);
                } else {
                    menuDetails.put("isCustImplOwner", false);
                }
                menuDetails.put("isImplApproved", isCustomImplApproved);
                menuDetails.put("customImplId", (Long) customImplApproveCredentials.get("ImplId"));
                menuDetails.put("isSlave", ClientUtil.isSlave());
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting Custom Helpdesk implementation for Ticketing system view");
        }
    }

    /**
     * Inserts integratedApp into allApps at index pos, shifting later entries one place right; pos
     * beyond the end is clamped so the app is appended. A null integratedApp leaves the array
     * unchanged.
     */
    public static void addToPosition(int pos, JSONObject integratedApp, JSONArray allApps) {
        if (pos > allApps.length()) {
            pos = allApps.length();
        }
        if (integratedApp != null) {
            // Shifts from the end backwards so no entry is overwritten before it is copied. For
            // length 3 and pos 1: index 3 takes entry 2, index 2 takes entry 1, then index 1
            // receives integratedApp.
            for (int position = allApps.length(); position > pos; position--)
            {
                allApps.put(position, allApps.get(position - 1));
            }
            allApps.put(pos, integratedApp); // integrated app position based on pos
        }
    }

    /**
     * Finds the first entry whose isIntegrated flag is true, removes it from appJson, and returns
     * an object holding the shortened array under allApps and the removed entry under
     * integratedApp. Returns null when no entry is integrated or any error occurs.
     */
    public static JSONObject getIntegratedApp(JSONArray appJson) {
        JSONObject integratedApp = new JSONObject();
        try {
            int appList = appJson.length();
            for (int getApp = 0; getApp < appList; getApp++) {
                JSONObject integApp = new JSONObject();
                // An entry that is not a JSONObject, or has no boolean isIntegrated, throws here
                // and the method returns null.
                integApp = (JSONObject) appJson.get(getApp);
                boolean isIntegApp = integApp.getBoolean("isIntegrated");
                if (isIntegApp) {
                    // Removes from the caller's own array, so the array passed in is shortened in
                    // place and the same instance is stored under allApps; the immediate return
                    // keeps the index loop from running past the removal.
                    appJson.remove(getApp);
                    integratedApp.put("allApps", appJson);
                    integratedApp.put("integratedApp", integApp);
                    return integratedApp;
                }
            }
            // Reached only when no entry was integrated, so callers get null rather than an empty
            // object.
            integratedApp = null;
        } catch (Exception ex) {
            // Logged at FINEST, so a malformed entry is normally silent and the caller only sees
            // null.
            logger.log(Level.FINEST, ex.getMessage(), ex);
            integratedApp = null;
        }
        return integratedApp;
    }
}
