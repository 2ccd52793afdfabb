package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.helpdesk.HelpDeskExceptionConstants;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ts.TicketingSystemInterface;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class HelpDeskUtil {

    private static Logger log = Logger.getLogger(HelpDeskUtil.class.getName());

    public static HashMap checkViewHelpDesk(String helpdeskRequestId, Long passwdId, Long userId, String message, String helpdeskAppName, Long resourceID) {
        HashMap output = new HashMap();
        boolean result = false;
        boolean hdAccess = false;
        String errorMsg = null;
        Properties requestProperties = null;
        TicketingSystemInterface helpdeskHandler = null;
        try {
            helpdeskHandler = getHelpDeskHandler();
            if (helpdeskHandler == null) {
                // A missing handler is turned into ClassNotFoundException so that it gets the same
                // error string as a handler class that cannot be loaded.
                throw new ClassNotFoundException();
            }
            // When the caller passes no resource, it is found from the account that owns the
            // password.
            if (resourceID == null) {
                Long accountId = ResourceUtils.getAccountId(passwdId);
                resourceID = PMPNotificationUtils.getResourceId(accountId);
            }

            Properties pmpColumns = getPMPColumnValues(passwdId, resourceID);
            addLoginUserValues(userId, pmpColumns);

            pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.RequestType"), message);  //No I18N

            // MSP related changes
            if(MSPUtil.isMSPEnabled){
                OrganizationUtil orgInstance = OrganizationUtil.getInstance();
                Long userOrgId = orgInstance.getOrganizationIdWhereUserBelongs(userId);
                Long userCurrentOrgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                String userOrgName = OrganizationUtil.getOrganizationName(userOrgId);
                String userCurrentOrgName = OrganizationUtil.getOrganizationName(userCurrentOrgId);
                pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.MSPOrgName"), userOrgName);
                pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.MSPCurrentOrgName"), userCurrentOrgName);
            }

            Properties credentials = new Properties();
            Hashtable credentialDetails = getHelpDeskSettingCredential();
            Hashtable helpdeskAdvancedDetails = getHelpDeskAdvancedConfigDetails();
            credentials.setProperty("TICKETINGSYSTEMURL", (String) credentialDetails.get("HDUrl")); //No I18N
            credentials.setProperty("AUTHTOKEN", (String) credentialDetails.get("AuthToken")); //No I18N

            String appName = (String) credentialDetails.get("HDName");
            // If BMC Helix selected, get and set clientId if available
            if ("BMCHelix".equals(appName)) { //No I18N
                Hashtable bhAllCreds = getHelpDeskSettingAllCredential("BMCHelix");
                String bhClientId = (String) bhAllCreds.get("ClientID");
                if (bhClientId != null && !bhClientId.isEmpty()) {
                    credentials.setProperty("CLIENTID", bhClientId); //No I18N
                }
            }
            // If Salesforce ITSM selected, get and set clientId if available
            else if ("SalesforceITSM".equals(appName)) { //No I18N
                Hashtable sfAllCreds = getHelpDeskSettingAllCredential("SalesforceITSM");
                String sfClientId = (String) sfAllCreds.get("ClientID");
                if (sfClientId != null && !sfClientId.isEmpty()) {
                    credentials.setProperty("CLIENTID", sfClientId); //No I18N
                }
            }

            JSONObject criteriaDetails = new JSONObject();
            JSONArray pmphelpdeskCriteriaColumns = getHelpDeskCriteriaColumns();
            JSONArray helpdeskPmpCriteriaColumns = getHelpDeskPmpCriteriaColumns();
            JSONArray helpdeskvalueCriteriaColumns = getHelpDeskCnCriteriaColumns();
            // appName comes from the stored settings and must not be null here. A null value fails
            // as a RuntimeException and gets that error string. The "Others" type gets no
            // criteria, so an empty criteria object is sent.
            if(!appName.equals("Others")){
                criteriaDetails.put("PMPTICKETCRITERIA", helpdeskAdvancedDetails.get("PMPHELPDESKCRITERIA")); //No I18N
                criteriaDetails.put("ISPMPTICKETCRITERIA", helpdeskAdvancedDetails.get("ISPMPHELPDESKCRITERIA")); //No I18N
                criteriaDetails.put("PMPTICKETCRITERIACOLUMNS", pmphelpdeskCriteriaColumns); //No I18N
                criteriaDetails.put("TICKETVALUECRITERIA", helpdeskAdvancedDetails.get("HELPDESKVALUECRITERIA")); //No I18N
                criteriaDetails.put("ISTICKETVALUECRITERIA", helpdeskAdvancedDetails.get("ISHELPDESKVALUECRITERIA")); //No I18N
                criteriaDetails.put("TICKETVALUECRITERIACOLUMNS", helpdeskvalueCriteriaColumns); //No I18N
                criteriaDetails.put("HDTICKETCRITERIA", helpdeskAdvancedDetails.get("HELPDESKPMPCRITERIA")); //No I18N
                criteriaDetails.put("ISHDTICKETCRITERIA", helpdeskAdvancedDetails.get("ISHELPDESKPMPCRITERIACONF")); //No I18N
                criteriaDetails.put("HDTICKETCRITERIACOLUMNS", helpdeskPmpCriteriaColumns); //No I18N
            }
            // SDPOD also passes the check above, so it gets every general criterion plus the
            // change-id status pair.
            if(appName.equals("SDPOD")){
                criteriaDetails.put("TICKETCHANGEIDSTATUS", helpdeskAdvancedDetails.get("HELPDESKCHANGEIDSTATUS")); //No I18N
                criteriaDetails.put("ISTICKETCHANGEIDSTATUS", helpdeskAdvancedDetails.get("ISHELPDESKCHANGEIDSTATUS")); //No I18N
            }
            // For "SDP" the remote check is skipped and result stays false, but errors from the
            // handler are still gathered below.
            if (!"SDP".equals(helpdeskAppName)) {
                result = helpdeskHandler.checkViewHelpDeskRequest(helpdeskRequestId, pmpColumns, credentials, criteriaDetails);
            }
        } catch (NoClassDefFoundError er) {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(11);
        } catch (Error er) {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(12);
        } catch (ClassNotFoundException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(3);
        } catch (ClassCastException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(4);
        } catch (RuntimeException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(5);
        } catch (NoSuchAlgorithmException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(6);
        } catch (KeyManagementException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(6);
        } catch (MalformedURLException ex) {
            log.log(Level.SEVERE, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n"); //No I18N
            log.log(Level.FINEST, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n"); //No I18N
            errorMsg = HelpDeskExceptionConstants.getExceptionString(7);
        } catch (IOException ex) {
            log.log(Level.SEVERE, "\nERROR HELPDESK : Server not responding to the Request\n"); //No I18N
            log.log(Level.FINEST, "\nERROR HELPDESK : Server not responding to the Request\n"); //No I18N
            log.log(Level.SEVERE, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(8);
        } catch (ParseException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(9);
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(10);
        }
        try {
            // Reading the handler's error and its request properties each have their own try
            // block, so a failure in one does not lose the result or the other value.
            if (helpdeskHandler.getErrorMsg() != null) {
                // The handler's message is appended to the one set by a catch block with no
                // separator, so both end up in the audit reason.
                errorMsg = errorMsg == null ? helpdeskHandler.getErrorMsg() : errorMsg + helpdeskHandler.getErrorMsg();
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
        } catch (Error er) {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
        }

        try {
            requestProperties = helpdeskHandler.getRequestProperties();
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
        } catch (Error er) {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
        }

        // hdAccess depends only on whether any error text was gathered, so a failed check can
        // still report access, and a successful check is marked as no access when the handler also
        // left an error message.
        hdAccess = errorMsg == null;

        output.put("RESULT", result); //No I18N
        output.put("HDACCESS", hdAccess); //No I18N
        output.put("AUDITREASON", getAuditReason(result, requestProperties, errorMsg)); //No I18N
        return output;
    }

    public static org.json.JSONArray getSelectiveHelpDeskColumnsAsJson(String appName, boolean isSelect) {
        org.json.JSONArray json = new org.json.JSONArray();
        HashMap<String, Properties> selectedColumnMap = getSelectiveHelpDeskColumns(appName, isSelect);
        try {
            // The order of the entries follows the map returned for the app, not any sort order.
            for (Map.Entry<String, Properties> list : selectedColumnMap.entrySet()) {
                org.json.JSONObject responseJson = new org.json.JSONObject();
                String columnId = list.getKey();
                Properties columnName = list.getValue();
                responseJson.put("columnId", columnId); //No I18N
                responseJson.put("columnName", columnName.getProperty("columnname")); //No I18N
                json.put(responseJson);
            }
            return json;
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in getting getSelectiveHelpDeskColumns for Ticketing system view");
            return null;
        }
    }

    public static org.json.JSONObject saveFilterColumns(String appName, String selectedColumnIds, String isSelected, String loginUser, String ipAddress) {
        String message = "";
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            Long appId = getHelpDeskAppId(appName);
            boolean isHelpDeskColumnFilterOld = isHelpDeskColumnFilterEnabled(appName);
            boolean isHelpDeskColumnFilterNew = false;
            if (isSelected != null && "true".equals(isSelected.trim())) { //No I18N
                isHelpDeskColumnFilterNew = true;
            }
            ArrayList<Long> selectedColumnIdList = new ArrayList<>();
            String columnid = "";
            // Each selected id must be numeric once it passes isValid. A token that fails
            // Long.valueOf throws, and the whole save reports status false.
            StringTokenizer stoken = new StringTokenizer(selectedColumnIds, ","); //No I18N
            while (stoken.hasMoreTokens()) {
                columnid = stoken.nextToken();
                if (MSPUtil.isValid(columnid)) {
                    selectedColumnIdList.add(Long.valueOf(columnid));
                }
            }
            Long selectedIdArray[] = selectedColumnIdList.toArray(new Long[0]);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), appId, QueryConstants.EQUAL); //No I18N
            Criteria columnIdCri = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), selectedIdArray, QueryConstants.IN)); //No I18N
            // The selected list is treated as the full set for this app: listed columns are
            // enabled and every other column of the same app is disabled.
            Criteria otherColumnCri = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), selectedIdArray, QueryConstants.NOT_IN)); //No I18N
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", columnIdCri); //No I18N
            if (columnDo != null && columnDo.containsTable("Ptrx_HelpDeskAppColumns")) { //No I18N
                Iterator<Row> columnRowItr = columnDo.getRows("Ptrx_HelpDeskAppColumns"); //No I18N
                while (columnRowItr.hasNext()) {
                    Row row = columnRowItr.next();
                    row.set("IS_ENABLED", true); //No I18N
                    columnDo.updateRow(row);
                }
                PersistenceHandler.update(columnDo);
            }
            DataObject otherColumnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", otherColumnCri); //No I18N
            if (otherColumnDo != null && otherColumnDo.containsTable("Ptrx_HelpDeskAppColumns")) { //No I18N
                Iterator<Row> columnRowItr = otherColumnDo.getRows("Ptrx_HelpDeskAppColumns"); //No I18N
                while (columnRowItr.hasNext()) {
                    Row row = columnRowItr.next();
                    row.set("IS_ENABLED", false); //No I18N
                    otherColumnDo.updateRow(row);
                }
                PersistenceHandler.update(otherColumnDo);
            }
            message = I18NUtil.getMsg("java.SelectiveHelpDeskColumn.updated_successfully");
            json.put("message", message);
            json.put("status", true);
            String reason = "";
            // The filter is enabled or disabled only when the flag actually changes. Otherwise
            // only a "modified" audit entry is written.
            if (!isHelpDeskColumnFilterOld && (isHelpDeskColumnFilterNew)) {
                reason = "java.HelpDeskUtil.Reason.ColumnFilter_enabled";
                enableColumnFilter(appName);
            } else if (
                    (isHelpDeskColumnFilterOld) && (!isHelpDeskColumnFilterNew)) {
                disableColumnFilter(appName);
                reason = "java.HelpDeskUtil.Reason.ColumnFilter_disabled";
            } else {
                reason = "java.HelpDeskUtil.Reason.ColumnFilter_modified";
            }
            // reason is always set by the branches above, so the audit entry is written on every
            // successful save.
            if (MSPUtil.isValid(reason)) {
                PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), reason, new String[]{getAppDisplayName(appName)}));
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception while saving selective helpdesk columns", ex);
            message = I18NUtil.getMsg("java.SelectiveHelpDeskColumn.Error_while_saving");
            json.put("message", message);
            json.put("status", false);
        }
        return json;
    }

    public static org.json.JSONObject testTSConfig(Hashtable requestParams) {
        org.json.JSONObject json = new org.json.JSONObject();
        String jsonStr = null;
        try {
            JSONObject testResponse = testHelpDeskConfig(requestParams);
            // When the test returns an error, only its text is sent back. Otherwise the whole
            // response is sent as a JSON string.
            if (testResponse.containsKey("error_message")) { //No I18N
                jsonStr = testResponse.get("error_message").toString(); //No I18N
            } else {
                jsonStr = testResponse.toString();
            }
            json.put("result", jsonStr);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception while testing helpdesk integration", ex);
        }
        return json;
    }

    public static org.json.JSONObject populateHelpDeskColumnsAsJson(Hashtable requestParams) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            // Columns are populated even if the connection test failed. The test result stays in
            // the same response under "result".
            json = testTSConfig(requestParams); 
            int populateResult = populateHelpDeskColumns(requestParams);
            String message = "";
            String HDType = (String) requestParams.get("HDType"); //No I18N
            json.put("populate", true); //No I18N
            boolean isPopulated = false;
            // Codes 0 and 1 both count as populated. Codes 3 and 4 name the ticketing system type
            // in their message. Any other code falls to the generic failure message with
            // isPopulated false.
            if (populateResult == 0) {
                message = I18NUserUtil.getMsg(".index.HelpDesk_Column_Populate"); //No I18N
                isPopulated = true;
            } else if (populateResult == 1) {
                message = I18NUserUtil.getMsg(".index.HelpDesk_Column_Populate_Prob"); //No I18N
                isPopulated = true;
            } else if (populateResult == 3) {
                message = I18NUtil.getMsg("java.integrations.UEBA.sslNotfound", new String[]{HDType});
                isPopulated = false;
            } else if (populateResult == 4) {
                message = I18NUtil.getMsg("java.integrations.UEBA.hostNotFound", new String[]{HDType});
                isPopulated = false;
            } else {
                message = I18NUserUtil.getMsg(".index.HelpDesk_Column_Populate_Fail"); //No I18N
            }
            json.put("columnMessage", message); //No I18N
            json.put("isPopulated", isPopulated); //No I18N
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception while testing helpdesk integration", ex);
        }
        return json;
    }

    /**
     * Compares a PMP value with a ticketing system value. The text match types ignore case and use
     * the default locale. Any other match type is treated as a numeric comparison of the two
     * values.
     */
    public static boolean checkValid(String value1, String matchType, String value2) {
        log.log(Level.FINEST, "Value 1 : PMP Col : " + value1);
        log.log(Level.FINEST, "Value 2 : Helpdesk Col : " + value2);
        log.log(Level.FINEST, "MatchType : " + matchType);
        boolean output = false;
        // value1 must not be null for the text match types, because it is dereferenced without a
        // check.
        if ("EQUAL".equals(matchType)) {
            output = value1.equalsIgnoreCase(value2);
        } else if ("NOT_EQUAL".equals(matchType)) {
            output = !value1.equalsIgnoreCase(value2);
        } else if ("CONTAINS".equals(matchType)) {
            output = value1.toLowerCase().contains(value2.toLowerCase());
        } else if ("NOT_CONTAINS".equals(matchType)) {
            output = !value1.toLowerCase().contains(value2.toLowerCase());
        } else if ("STARTS_WITH".equals(matchType)) {
            output = value1.toLowerCase().startsWith(value2.toLowerCase());

        } else if ("ENDS_WITH".equals(matchType)) {
            output = value1.toLowerCase().endsWith(value2.toLowerCase());
        } else {
            //for Integer matchTypes
            Long column1 = null;
            Long column2 = null;
            int result = 0;
            try {
                // An empty value, or a value2 of "0" or "-1", makes every numeric comparison
                // false, whatever the match type.
                if ("".equals(value1) || "0".equals(value2) || "-1".equals(value2) || "".equals(value2)) {   //No I18N
                    log.log(Level.FINEST, "Output : inputs are not valid for comparison"); //No I18N
                    return false;
                }
                // Non-numeric input is logged and gives false instead of throwing. For example,
                // value1 "5", value2 "10" with LESS_THAN gives compareTo -1, which is true.
                column1 = Long.parseLong(value1);
                column2 = Long.parseLong(value2);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Output : error in parsing inputs for comparison"); //No I18N
                return false;
            }
            // An unknown match type passes parsing but matches none of the branches below, so it
            // returns false.
            result = column1.compareTo(column2);
            if ("LESS_THAN".equals(matchType)) { //No I18N
                if (result < 0) {
                    output = true;
                }
            } else if ("GREATER_THAN".equals(matchType)) { //No I18N
                if (result > 0) {
                    output = true;
                }
            } else if ("LESS_THAN_EQUAL".equals(matchType)) { //No I18N
                if (result <= 0) {
                    output = true;
                }
            } else if ("GREATER_THAN_EQUAL".equals(matchType)) { //No I18N
                if (result >= 0) {
                    output = true;
                }
            }
        }
        log.log(Level.FINEST, "Ouput : " + output);
        return output;
    }

}
