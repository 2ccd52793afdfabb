/*
 * Reads, writes and clears the mail module's OAuth setup, which is spread across Ptrx_IntegModule,
 * Ptrx_IntegAppModuleMapping, Ptrx_IntegAppDetails and Ptrx_OAuthTokenDetails, and builds JSON
 * option lists for the mail settings form. Most lookups begin with getMailModuleId, which resolves
 * the MAIL_SMTP module row. OAuthAppUtils.getIntegAppIdForModuleId then turns that module id into
 * the app id that keys the app-details and token queries. Apart from getMailModuleId, the public
 * methods catch their exceptions, log them and return a fallback such as false, "N/A", null or an
 * empty collection. The option builders produce objects with display, value and selected keys,
 * plus a visibility key in the four-argument form.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.azuread.MSAzureADApp;
import com.adventnet.passtrix.oauthexternal.OAuthAppUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailProviderUtils {
    private static final Logger LOGGER = Logger.getLogger(MailProviderUtils.class.getName());

    /**
     * Each constant pairs a localized label with the param value that getCredentialInputMethods
     * switches on. The label is looked up once, when the enum is initialized, so it keeps the
     * message text current at that moment.
     */
    public enum MailProviders{
        MSEXCHANGE(I18NUtil.getMsg("jsp.mailserversettings.providers.Microsoft"), "microsoft"),
        OTHERS(I18NUtil.getMsg("jsp.mailserversettings.providers.Others"), "others");


        private final String displayValue;
        private final String paramValue;

        MailProviders(String displayValue, String paramValue){
            this.displayValue = displayValue;
            this.paramValue = paramValue;
        }

        public String getDisplayValue(){
            return this.displayValue;
        }

        public String getparamValue(){
            return this.paramValue;
        }

    }

    /**
     * Checks if the mail settings is configure using OAuth
     * @return boolean
     */
    public static boolean doesMailUseOAuth() {
        // The method returns true only when at least one mapping row exists for the mail module. A
        // missing MAIL_SMTP row throws from getMailModuleId and lands in the catch, so that case
        // also gives false.
        try {
            long mailModuleId = getMailModuleId();
            DataObject mailModuleAppDO = PersistenceHandler.getObjects("Ptrx_IntegAppModuleMapping",
            new Criteria(new Column("Ptrx_IntegAppModuleMapping", "MODULEID"), mailModuleId, QueryConstants.EQUAL));
            if(!mailModuleAppDO.containsTable("Ptrx_IntegAppModuleMapping")) {
                return false;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage());
            return false;
        }
        return true;

    }
    /**
     * Gets id of the row stored in "Ptrx_IntegModule" table where module name is "MAIL_SMTP"
     * @return long
     * @throws Exception
     */
    public static long getMailModuleId() throws Exception {
        // If several rows match, the first is used. If none match, the exception propagates, and
        // every caller in this class depends on that to reach its own fallback.
        DataObject mailIntegModuleDO = PersistenceHandler.getObjects("Ptrx_IntegModule",
            new Criteria(new Column("Ptrx_IntegModule", "MODULENAME"), "MAIL_SMTP", QueryConstants.EQUAL));
        if(mailIntegModuleDO.containsTable("Ptrx_IntegModule")) {
            Row mailIntegRow = mailIntegModuleDO.getFirstRow("Ptrx_IntegModule");
            return (long) mailIntegRow.get("MODULEID");
        } else {
            throw new Exception("Ptrx_IntegModule not populated for Mail Module");
        }
    }

    /**
     * returns the app name of the OAuth app mapped to the mail module
     * @return app name, or "N/A" if not available
     */
    public static String getMailProvider() {
        try {
            long mailModuleId = getMailModuleId();
            long mailAppId = OAuthAppUtils.getIntegAppIdForModuleId(mailModuleId);
            DataObject mailIntegAppDO = PersistenceHandler.getObjects("Ptrx_IntegAppDetails",
            new Criteria(new Column("Ptrx_IntegAppDetails", "APPID"), mailAppId, QueryConstants.EQUAL));
            if(!mailIntegAppDO.containsTable("Ptrx_IntegAppDetails")) {
                // This exception is caught just below, so a missing app row, like any other
                // failure, ends in the "N/A" return.
                throw new Exception("No OAuth App present for mail module");
            }
            Row mailIntegRow = mailIntegAppDO.getFirstRow("Ptrx_IntegAppDetails");
            return (String) mailIntegRow.get("APPNAME");

        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage());
        }
        return "N/A";
    }

    /**
     * returns the mail oauth app details as hashmap
     * @return app details, or null if not available
     */
    public static HashMap<String, String> getMailAppDetails() throws Exception {
        try {
            long mailModuleId = getMailModuleId();
            long mailAppId = OAuthAppUtils.getIntegAppIdForModuleId(mailModuleId);
            HashMap<String, String> appDetails = new HashMap<>();

            DataObject mailIntegAppDO = PersistenceHandler.getObjects("Ptrx_IntegAppDetails",
            new Criteria(new Column("Ptrx_IntegAppDetails", "APPID"), mailAppId, QueryConstants.EQUAL));
            if(!mailIntegAppDO.containsTable("Ptrx_IntegAppDetails")) {
                return null;
            }
            Row mailIntegRow = mailIntegAppDO.getFirstRow("Ptrx_IntegAppDetails");
            // A null ACCOUNTID becomes an empty string, so this key is never null. Other values
            // are copied as stored, TENANTID is taken from the OTHER column, and the secret is
            // decrypted before it is returned.
            if(mailIntegRow.get("ACCOUNTID")!=null) {
                appDetails.put("ACCOUNTID", String.valueOf(mailIntegRow.get("ACCOUNTID")));
            } else {
                appDetails.put("ACCOUNTID", "");
            }
            appDetails.put("APPNAME", (String) mailIntegRow.get("APPNAME"));
            appDetails.put("CLIENTID", (String) mailIntegRow.get("CLIENTID"));
            appDetails.put("CLIENTSECRET", PasstrixCryptoUtil.decrypt((String) mailIntegRow.get("CLIENTSECRET")));
            appDetails.put("TENANTID", (String) mailIntegRow.get("OTHER"));
            return appDetails;
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage());
        }
        return null;
    }

    /**
     * This overload uses the given app id directly instead of resolving it from the mail module.
     * When ACCOUNTID is set, the app is built from that account id and the app name. Otherwise it
     * is built from the tenant (OTHER column), the client id and the decrypted secret.
     */
    public static MSAzureADApp getMailAppDetails(Long mailAppId) {
        try {
            DataObject mailIntegAppDO = PersistenceHandler.getObjects("Ptrx_IntegAppDetails",
            new Criteria(new Column("Ptrx_IntegAppDetails", "APPID"), mailAppId, QueryConstants.EQUAL));
            if(!mailIntegAppDO.containsTable("Ptrx_IntegAppDetails")) {
                return null;
            }
            Row mailIntegRow = mailIntegAppDO.getFirstRow("Ptrx_IntegAppDetails");
            String appName = (String) mailIntegRow.get("APPNAME");
            if(mailIntegRow.get("ACCOUNTID")!=null) {
                // ACCOUNTID is turned into text and then parsed. For example, a stored 1234
                // becomes "1234" and then 1234L, whatever numeric type the row holds.
                return new MSAzureADApp(Long.valueOf(String.valueOf(mailIntegRow.get("ACCOUNTID"))), appName);
            } else {
                
                String tenantId = (String) mailIntegRow.get("OTHER");
                String clientId = (String) mailIntegRow.get("CLIENTID");
                String clientSecret = PasstrixCryptoUtil.decrypt((String) mailIntegRow.get("CLIENTSECRET"));
                return new MSAzureADApp(tenantId, clientId, clientSecret, appName);
            }

        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage());
        }
        return null;
    }

    /**
     * get mail providers
     * @return providers as JSONArray
     */
    public static JSONArray getMailproviders(){
        // These values and labels are literals and are not localized. The enum-based
        // getMailProvidersasJSONArray yields the same values with translated labels.
        JSONArray providerData= new JSONArray();
        JSONObject provider=new JSONObject();
        provider.put("value", "microsoft");
        provider.put("display", "MicrosoftEO");
        providerData.put(provider);
        provider=new JSONObject();
        provider.put("value", "others");
        provider.put("display", "Others");
        providerData.put(provider);
        return providerData;
    }

    /**
    * removes rows in "Ptrx_IntegAppModuleMapping" table for this module ID
    */
    public static void removeMailAppModuleMapping() {
        // Every mapping row for the mail module is deleted, not only the first. Afterwards
        // doesMailUseOAuth returns false.
        try {
            long mailModuleId = MailProviderUtils.getMailModuleId();
            Criteria mailCriteria = new Criteria(new Column("Ptrx_IntegAppModuleMapping", "MODULEID"),
            mailModuleId, QueryConstants.EQUAL);
            PersistenceHandler.delete(mailCriteria); 
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * clears the tenant, clientid, clientsecret and accountid columns in Ptrx_IntegAppDetails, and marks Enabled as false
     */
    public static void removeMailAppDetails() {
        // The app row is kept, but its tenant, client and account columns are cleared and it is
        // disabled. After this, doesOAuthUsePMPAccount returns false because ACCOUNTID is null.
        try {
            long mailModuleId = MailProviderUtils.getMailModuleId();
            long mailAppId = OAuthAppUtils.getIntegAppIdForModuleId(mailModuleId);
            Criteria mailAppCriteria = new Criteria(new Column("Ptrx_IntegAppDetails", "APPID"),
            mailAppId, QueryConstants.EQUAL);
            DataObject integappdetailsDO = PersistenceHandler.getObjects("Ptrx_IntegAppDetails",mailAppCriteria);
            if(integappdetailsDO.containsTable("Ptrx_IntegAppDetails")) {
                Row integAppDetailsRow=integappdetailsDO.getFirstRow("Ptrx_IntegAppDetails");
                integAppDetailsRow.set("OTHER", null);
                integAppDetailsRow.set("CLIENTID", null);
                integAppDetailsRow.set("CLIENTSECRET", null);
                integAppDetailsRow.set("ACCOUNTID", null);
                integAppDetailsRow.set("ENABLED", false);
                integappdetailsDO.updateRow(integAppDetailsRow);
            }
            PersistenceHandler.update(integappdetailsDO);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * removes the rows in Ptrx_OAuthTokenDetails for the Mail Exchange App
     */
    public static void removeMailOAuthTokens() {
        // Only token rows whose APPID matches the app currently resolved for the mail module are
        // deleted.
        try {
            long mailModuleId = MailProviderUtils.getMailModuleId();
            long mailAppId = OAuthAppUtils.getIntegAppIdForModuleId(mailModuleId);
            Criteria mailAppTokenCriteria = new Criteria(new Column("Ptrx_OAuthTokenDetails", "APPID"),
            mailAppId, QueryConstants.EQUAL);
            PersistenceHandler.delete(mailAppTokenCriteria);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * EnumSet iterates in declaration order, so MSEXCHANGE comes before OTHERS. An option is
     * marked selected only on an exact match with its param value. For example, "microsoft"
     * selects the first option, and a null argument selects none.
     */
    public static JSONArray getMailProvidersasJSONArray(String selectedProvider) {
        JSONArray providerArray = new JSONArray();
        try {
            EnumSet.allOf(MailProviders.class).forEach(provider -> {
                providerArray
                        .put(getOptionDataAsJSON(provider.getDisplayValue(),
                                provider.getparamValue(),
                                selectedProvider!=null && selectedProvider.equals(provider.getparamValue())));
            });
            return providerArray;
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage());
        }
        return providerArray;
    }

    /**
     * The result holds three options in the order userpass, pmpaccount, appdetails, each with the
     * visibility "form-row" or "hide". For example, ("microsoft", false) shows appdetails checked
     * and pmpaccount unchecked, and hides userpass. An unrecognized provider leaves all three
     * hidden and unchecked. A null provider makes the string switch throw, so the method returns
     * an empty array.
     */
    public static JSONArray getCredentialInputMethods(String mailProvider, boolean isPMPAccount) {
        JSONArray credInputArray = new JSONArray();
        String userPassVisibilityClass = "hide";
        String pmpAccVisibilityClass = "hide";
        String appDetailsVisibilityClass = "hide";
        boolean userPassCheked = false;
        boolean pmpAccCheked = false;
        boolean appDetailsCheked = false;
        try {
            switch (mailProvider) {
                case "others":
                    userPassVisibilityClass = "form-row";
                    pmpAccVisibilityClass = "form-row";
                    // Within the shown provider, exactly one of the two visible options is
                    // checked: the PMP account option when isPMPAccount is true, and the
                    // provider-specific option otherwise.
                    userPassCheked = (isPMPAccount ? false : true);
                    pmpAccCheked = isPMPAccount;
                    break;
                case "microsoft":
                    appDetailsVisibilityClass = "form-row";
                    pmpAccVisibilityClass = "form-row";
                    appDetailsCheked = (isPMPAccount ? false : true);
                    pmpAccCheked = isPMPAccount;
                    break;
            }
            credInputArray.put(getOptionDataAsJSON(I18NUserUtil.getMsg("java.mailserver.CredInputType.UserPass"),
                    "userpass", userPassCheked, userPassVisibilityClass));
            credInputArray.put(getOptionDataAsJSON(I18NUserUtil.getMsg("java.mailserver.CredInputType.PMPAccount"),
                    "pmpaccount", pmpAccCheked, pmpAccVisibilityClass));
            // The message key receives a fixed service name as its argument, so that name is not
            // translated with the rest of the label.
            credInputArray
                    .put(getOptionDataAsJSON(I18NUserUtil.getMsg("java.mailserver.CredInputType.SpecifyAppDetials",
                                            "Microsoft Entra ID"),
                            "appdetails", appDetailsCheked, appDetailsVisibilityClass));
            return credInputArray;
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage());
        }
        return credInputArray;
    }

    /**
     * helper function to create JSONObject to store in JSONArray
     * @param displayValue displayed in page
     * @param paramValue value which is selected
     * @param checked boolean value to check if it is selected
     * @return returns created JSONObject
     */
    public static JSONObject getOptionDataAsJSON(String displayValue, String paramValue, boolean checked){
        JSONObject optionData=new JSONObject();
        optionData.put("display", displayValue);
        optionData.put("value", paramValue);
        optionData.put("selected", checked);
        return optionData;
    }

     /**
     * helper function to create JSONObject to store in JSONArray
     * @param displayValue displayed in page
     * @param paramValue value which is selected
     * @param checked boolean value to check if it is selected
     * @param visibility to handle nested visibility
     * @return returns created JSONObject
     */
    public static JSONObject getOptionDataAsJSON(String displayValue, String paramValue, boolean checked, String visibility){
        JSONObject optionData=new JSONObject();
        optionData.put("display", displayValue);
        optionData.put("value", paramValue);
        optionData.put("selected", checked);
        // getCredentialInputMethods passes "form-row" or "hide" here.
        optionData.put("visibility", visibility);
        return optionData;
    }

    public static Hashtable getMailSettingCredential() {
        Hashtable mailSetingCred = new Hashtable();
        try {

            // Only the ACCOUNTID column is selected for the mail app's row. Each row found
            // overwrites both keys, so the last row wins.
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_IntegAppDetails"));
            Column column = new Column("Ptrx_IntegAppDetails", "ACCOUNTID");
            queryImpl.addSelectColumn(column);
            long mailModuleId = MailProviderUtils.getMailModuleId();
            long mailAppId = OAuthAppUtils.getIntegAppIdForModuleId(mailModuleId);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_IntegAppDetails", "APPID"), mailAppId,
                    QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);

            DataObject obj = PersistenceHandler.persistence.get(queryImpl);

            Iterator iter = obj.getRows("Ptrx_IntegAppDetails");
            while(iter.hasNext()) {
                Row row = (Row) iter.next();
                // A null ACCOUNTID becomes the text "null", which fails to parse and jumps to the
                // catch. Because Hashtable rejects null values, a null resource id also ends
                // there. RESOURCEID is put first, so in either case this row adds no keys.
                Long accId = Long.valueOf(String.valueOf(row.get("ACCOUNTID")));
                Long resId = PMPNotificationUtils.getResourceId(accId);
                mailSetingCred.put("RESOURCEID", resId);
                mailSetingCred.put("ACCOUNTID", accId);
            }
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return mailSetingCred;
    }

    /**
     * The method returns true only when the mail app row exists and has an ACCOUNTID. Failures are
     * logged at FINEST, so they stay quiet by default.
     */
    public static boolean doesOAuthUsePMPAccount() {
        try{
            long mailModuleId = MailProviderUtils.getMailModuleId();
            long mailAppId = OAuthAppUtils.getIntegAppIdForModuleId(mailModuleId);
            DataObject mailIntegAppDO = PersistenceHandler.getObjects("Ptrx_IntegAppDetails",
            new Criteria(new Column("Ptrx_IntegAppDetails", "APPID"), mailAppId, QueryConstants.EQUAL));
            if(!mailIntegAppDO.containsTable("Ptrx_IntegAppDetails")) {
                return false;
            }
            Row mailIntegRow = mailIntegAppDO.getFirstRow("Ptrx_IntegAppDetails");
            if(mailIntegRow.get("ACCOUNTID")==null) {
                return false;
            }
            return true;
        } catch(Exception e) {
            LOGGER.log(Level.FINEST, e.getMessage(), e);
        }
        return false;
    }

    /**
     * The method creates or overwrites the mail module's mapping so that it points at the app
     * named "MicrosoftEO". The values are passed to setAll as a positional list: the module id
     * first, then that app id.
     */
    public static void addIntegAppModuleMapping() {
        try {
            long mailModuleId = MailProviderUtils.getMailModuleId();
            DataObject mailModuleAppDO = PersistenceHandler.getObjects("Ptrx_IntegAppModuleMapping",
                    new Criteria(new Column("Ptrx_IntegAppModuleMapping", "MODULEID"), mailModuleId,
                            QueryConstants.EQUAL));

            Row mailModuleAppRow = null;
            List<Long> mailModuleAppMapping = new ArrayList<>();
            mailModuleAppMapping.add(mailModuleId);
            mailModuleAppMapping.add(OAuthAppUtils.getAppIdFromName("MicrosoftEO"));

            // The first existing mapping row is updated in place, so this path never adds a second
            // mapping for the module. A new row is inserted only when none exists.
            if(mailModuleAppDO.containsTable("Ptrx_IntegAppModuleMapping")) {
                mailModuleAppRow = mailModuleAppDO.getFirstRow("Ptrx_IntegAppModuleMapping");
                mailModuleAppRow.setAll(mailModuleAppMapping);
                mailModuleAppDO.updateRow(mailModuleAppRow);
            } else {
                mailModuleAppRow = new Row("Ptrx_IntegAppModuleMapping");
                mailModuleAppRow.setAll(mailModuleAppMapping);
                mailModuleAppDO.addRow(mailModuleAppRow);
            }

            PersistenceHandler.persistence.update(mailModuleAppDO);

        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public static String getMailSettingProvider() {
        try {
            // The method reads PROVIDER from the first row of Ptrx_MailSettings and returns null
            // if the read fails.
            return (String) OAuthAppUtils.getFirstRowColumnValue("Ptrx_MailSettings", "PROVIDER");
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }
}
