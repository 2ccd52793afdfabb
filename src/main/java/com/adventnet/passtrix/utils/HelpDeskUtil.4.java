package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.ts.TicketingSystemInterface;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Help desk utility methods: reading help desk settings and credentials, building
 * PMP column values, translating column keys into labels, and creating the
 * ticketing handler for the configured help desk application.
 */
public class HelpDeskUtil {

    private static Logger log = Logger.getLogger(HelpDeskUtil.class.getName());

    /**
     * True only when a row exists for appName and both its decrypted auth token and help desk URL
     * are non-empty. Any exception, including a failed decrypt, is logged at FINEST only and gives
     * false, so a broken setup looks the same as an unconfigured one.
     */
    public static boolean isHelpDeskSettingsConfigured(String appName) throws Exception{
        try {
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0); //HelpDeskApp.No-I18n
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);//HelpDeskApp.No-I18n
            if (!dataObj.containsTable("Ptrx_HelpDeskApps")) {//HelpDeskApp.No-I18n
                return false;
            }
            Row r = dataObj.getFirstRow("Ptrx_HelpDeskApps");//HelpDeskApp.No-I18n
            String authtoken = PasstrixCryptoUtil.decrypt((String)r.get("AUTH_TOKEN"));
            String hdurl = PasstrixCryptoUtil.decrypt((String)r.get("HELPDESK_URL"));
            if(authtoken == null || authtoken.equals("") || hdurl == null || hdurl.equals("")){
                return false;
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    ///////for generating pmp columns -- start ////////

    /**
     * Gets PMP Column value and returns Properties
     */
    public static Properties getPMPColumnValues(Long passId, Long resourceId) throws Exception {
        ArrayList<String> keys = new ArrayList<String>();
        //Ptrx_Resource
        keys.add("Ptrx_Resource@RESOURCENAME");//HelpDeskApp.No-I18n
        keys.add("Ptrx_Resource@IPADDRESS");//HelpDeskApp.No-I18n
        //Ptrx_Account
        keys.add("Ptrx_Account@LOGINNAME");//HelpDeskApp.No-I18n
        //Ptrx_ResourceSystem
        keys.add("Ptrx_ResourceSystem@OPERATINGSYSTEM");//HelpDeskApp.No-I18n
        keys.add("Ptrx_Resource@RESOURCEDESC");//HelpDeskApp.No-I18n
        keys.add("Ptrx_Resource@DEPARTMENT");//HelpDeskApp.No-I18n
        keys.add("Ptrx_Resource@LOCATION");//HelpDeskApp.No-I18n
        keys.add("Ptrx_Resource@DOMAINNAME");//HelpDeskApp.No-I18n

        // A custom column is exported only if it has a label in these maps, which are read with
        // the same arguments that renamePMPColumn uses. Both methods must read them the same way,
        // or renamePMPColumn can receive a column whose label is null.
        HashMap resourceCustLabels = PMPUtils.getResourceCustDetails(1L,true);
        HashMap accountCustLabels = PMPUtils.getAccountCustDetails(1L,true);

        // The ranges are fixed: CHAR 1 to 9, LONG 1 to 4 and DATE 1 to 4, for both resources and
        // accounts. A custom column beyond these bounds is never exported.
        for (int i = 1; i <= 9; i++) {
            if ((String) resourceCustLabels.get("COLUMN_CHAR" + i) != null) {
                keys.add("Ptrx_Resource@COLUMN_CHAR" + i);//HelpDeskApp.No-I18n
            }
        }
        for (int i = 1; i <= 4; i++) {
            if ((String) resourceCustLabels.get("COLUMN_LONG" + i) != null) {
                keys.add("Ptrx_Resource@COLUMN_LONG" + i);//HelpDeskApp.No-I18n
            }
        }
        for (int i = 1; i <= 4; i++) {
            if ((String) resourceCustLabels.get("COLUMN_DATE" + i) != null) {
                keys.add("Ptrx_Resource@COLUMN_DATE" + i);//HelpDeskApp.No-I18n
            }
        }
        for (int i = 1; i <= 9; i++) {
            if ((String) accountCustLabels.get("COLUMN_CHAR" + i) != null) {
                keys.add("Ptrx_Account@COLUMN_CHAR" + i);//HelpDeskApp.No-I18n
            }
        }
        for (int i = 1; i <= 4; i++) {
            if ((String) accountCustLabels.get("COLUMN_LONG" + i) != null) {
                keys.add("Ptrx_Account@COLUMN_LONG" + i);//HelpDeskApp.No-I18n
            }
        }
        for (int i = 1; i <= 4; i++) {
            if ((String) accountCustLabels.get("COLUMN_DATE" + i) != null) {
                keys.add("Ptrx_Account@COLUMN_DATE" + i);//HelpDeskApp.No-I18n
            }
        }
        Properties pmpColumns = new Properties();
        String pmpTableName = "";//HelpDeskApp.No-I18n
        String pmpColumnName = "";//HelpDeskApp.No-I18n
        // Every key runs its own query, so one call makes one query per key, plus one more for
        // each ResourceSystem key.
        for (int i = 0; i < keys.size(); i++) {
            String keyValue = keys.get(i);
            String temp[] = keyValue.split("@");
            pmpTableName = temp[0];
            pmpColumnName = temp[1];
            String val = "";//HelpDeskApp.No-I18n
            // The account id is read again for every key, even for resource keys that do not use
            // it.
            Long accountId = ResourceUtils.getAccountId(passId);
            Criteria crit = null;
            // Keys only ever carry these three table prefixes, so crit is always set before the
            // query below.
            if (pmpTableName.equals("Ptrx_Resource")) {//HelpDeskApp.No-I18n
                crit = new Criteria(new Column(pmpTableName, "RESOURCEID"), resourceId, 0);//HelpDeskApp.No-I18n
            } else if (pmpTableName.equals("Ptrx_Account")) {//HelpDeskApp.No-I18n
                crit = new Criteria(new Column(pmpTableName, "ACCOUNTID"), accountId, 0);//HelpDeskApp.No-I18n
            } else if (pmpTableName.equals("Ptrx_ResourceSystem")) {//HelpDeskApp.No-I18n
                // The operating system is reached in two steps: first the membership row of the
                // resource, then the ResourceSystem row for its OSID. Only the first membership
                // row is used.
                crit = new Criteria(new Column("Ptrx_ResourceSystemMembers", "RESOURCEID"), resourceId, 0);//HelpDeskApp.No-I18n
                DataObject doj = PersistenceHandler.getObjects("Ptrx_ResourceSystemMembers", crit);//HelpDeskApp.No-I18n
                Row r = doj.getFirstRow("Ptrx_ResourceSystemMembers");//HelpDeskApp.No-I18n
                Long osId = (Long) r.get("OSID");//HelpDeskApp.No-I18n
                crit = new Criteria(new Column("Ptrx_ResourceSystem", "OSID"), osId, 0);//HelpDeskApp.No-I18n
            }
            DataObject dObj = PersistenceHandler.getObjects(pmpTableName, crit);
            // When no row matches, the key is left out of the result entirely. Callers must treat
            // a missing key differently from a key whose value is an empty string.
            if (dObj.containsTable(pmpTableName)) {//HelpDeskApp.No-I18n
                Row r = dObj.getFirstRow(pmpTableName);//HelpDeskApp.No-I18n
                try {
                    // Date columns are exported as epoch milliseconds. For example, a timestamp
                    // one second after the epoch becomes "1000".
                    if (pmpColumnName.indexOf("COLUMN_DATE") != -1) {//HelpDeskApp.No-I18n
                        Timestamp ts = (Timestamp) r.get(pmpColumnName);
                        if (ts != null) {
                            val = Long.toString(ts.getTime());
                            val = val == null ? "" : val;//HelpDeskApp.No-I18n
                        }
                    } else {
                        val = r.get(pmpColumnName) == null ? "" : r.get(pmpColumnName).toString();//HelpDeskApp.No-I18n
                    }
                } catch (Exception ex) {
                    log.log(Level.SEVERE, ex.getMessage());//HelpDeskApp.No-I18n
                    log.log(Level.FINEST, ex.getMessage(), ex);
                }
                String key = keys.get(i);
                // The property key is the display label, not table@column. For example,
                // "Ptrx_Resource@COLUMN_CHAR1" with the label "Owner" becomes "Resource@Owner".
                key = renamePMPColumn(key);
                pmpColumns.setProperty(key, val);
            }
        }
        return pmpColumns;
    }

    /**
     * Returns actual name of PMP Column
     */
    public static String renamePMPColumn(String key) throws Exception{
        // These three keys contain no '@' and must be matched before the split below. Any other
        // key without '@' that reaches the COLUMN_ checks throws ArrayIndexOutOfBoundsException on
        // temp[1].
        if("LOGGEDINUSER".equals(key)) {//HelpDeskApp.No-I18n
            return I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.PMPLoginName");
        } else if("LOGGEDINUSER_EMAIL".equals(key)) {//HelpDeskApp.No-I18n
            return I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.AdvanceConfig.User_Email");
        } else if("LOGGEDINUSER_FULLNAME".equals(key)) {//HelpDeskApp.No-I18n
            return I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.AdvanceConfig.Full_Name");
        }
        HashMap resourceCustLabels = PMPUtils.getResourceCustDetails(1L,true);
        HashMap accountCustLabels = PMPUtils.getAccountCustDetails(1L,true);
        String temp[] = key.split("@");
        if (key.equals("Ptrx_Resource@RESOURCENAME")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.Resource_Name");
        } else if (key.equals("Ptrx_Resource@IPADDRESS")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.DNS_Name");
        } else if (key.equals("Ptrx_Account@LOGINNAME")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.CriteriaGroup.User_Account");
        } else if (key.equals("Ptrx_ResourceSystem@OPERATINGSYSTEM")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.Resource_Type");
        } else if (key.equals("Ptrx_Resource@RESOURCEDESC")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.Resource_Description");
        } else if (key.equals("Ptrx_Resource@DEPARTMENT")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.Department");
        } else if (key.equals("Ptrx_Resource@LOCATION")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.Location");
        } else if (key.equals("Ptrx_Resource@DOMAINNAME")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.PciReportUtil.Domain_Name");
        } else if (temp[1].indexOf("COLUMN_") != -1 && temp[0].equals("Ptrx_Resource")) {//HelpDeskApp.No-I18n
            key = key.replace(temp[1], (String) resourceCustLabels.get(temp[1]));
            key = key.replace("Ptrx_Resource", "Resource");//HelpDeskApp.No-I18n
        } else if (temp[1].indexOf("COLUMN_") != -1 && temp[0].equals("Ptrx_Account")) {//HelpDeskApp.No-I18n
            key = key.replace(temp[1], (String) accountCustLabels.get(temp[1]));
            key = key.replace("Ptrx_Account", "Account");//HelpDeskApp.No-I18n
        }
        // Keys that match no branch are returned unchanged.
        return key;
    }
    ///////for generating pmp columns -- end  ////////

    /**
     * This method returns the authentication token, helpdesk url and app name
     * of the configured helpdesk application.
     * @return Hashtable object containing auth token, helpdesk url and app name
     * @throws Exception
     */
    public static Hashtable getHelpDeskSettingCredential() throws Exception {//HelpDeskApp.No-I18n
        // Only rows with ISCONF set are read. If several rows match, each one overwrites the same
        // three keys, so the last row iterated wins. When no row matches, the map is empty.
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps")); //HelpDeskApp.No-I18n
            Column column = new Column("Ptrx_HelpDeskApps", "*"); //HelpDeskApp.No-I18n
            queryImpl.addSelectColumn(column);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), true, 0); //HelpDeskApp.No-I18n
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_HelpDeskApps"); //HelpDeskApp.No-I18n
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String authtoken = PasstrixCryptoUtil.decrypt((String)rw.get("AUTH_TOKEN"));
                String hdurl = PasstrixCryptoUtil.decrypt((String)rw.get("HELPDESK_URL"));
                String appName = (String)rw.get("APP_NAME");
                // Null decrypt results become "". APP_NAME is not defaulted, and a null value
                // makes Hashtable.put throw; the catch then returns whatever was stored up to that
                // point.
                authtoken = authtoken == null ? "" : authtoken;//HelpDeskApp.No-I18n
                hdurl = hdurl == null ? "" : hdurl;//HelpDeskApp.No-I18n
                helpdeskCred.put("AuthToken", authtoken);//HelpDeskApp.No-I18n
                helpdeskCred.put("HDUrl", hdurl);//HelpDeskApp.No-I18n
                helpdeskCred.put("HDName", appName);//HelpDeskApp.No-I18n
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    /**
     * Returns only HDUrl and redirectUrl, never the auth token. Each key is present only when its
     * decrypted value is non-empty. If there is no row for appName or an error occurs, the map is
     * empty.
     */
    public static Hashtable getHelpDeskSettingCredential(String appName) throws Exception {//HelpDeskApp.No-I18n
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps")); //HelpDeskApp.No-I18n
            Column column = new Column("Ptrx_HelpDeskApps", "*"); //HelpDeskApp.No-I18n
            queryImpl.addSelectColumn(column);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName , 0); //HelpDeskApp.No-I18n
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_HelpDeskApps")) {
                Row r = obj.getFirstRow("Ptrx_HelpDeskApps");//HelpDeskApp.No-I18n
                String hdurl = PasstrixCryptoUtil.decrypt((String)r.get("HELPDESK_URL"));
                String redirectUrl = PasstrixCryptoUtil.decrypt((String)r.get("REDIRECT_URL"));
                if (hdurl != null && !"".equals(hdurl)) {//HelpDeskApp.No-I18n
                    helpdeskCred.put("HDUrl", hdurl);//HelpDeskApp.No-I18n
                }
                if (redirectUrl != null && !"".equals(redirectUrl)) {//HelpDeskApp.No-I18n
                    helpdeskCred.put("redirectUrl", redirectUrl);//HelpDeskApp.No-I18n
                }
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    /**
     * Empty values are left out rather than stored as "", so callers must check containsKey.
     * Errors are logged at FINEST and yield a partial or empty map.
     */
    public static Hashtable getHelpDeskSettingAllCredential(String appName) throws Exception {//HelpDeskApp.No-I18n
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps")); //HelpDeskApp.No-I18n
            Column column = new Column("Ptrx_HelpDeskApps", "*"); //HelpDeskApp.No-I18n
            queryImpl.addSelectColumn(column);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0); //HelpDeskApp.No-I18n
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_HelpDeskApps")) {//HelpDeskApp.No-I18n
                Row r = obj.getFirstRow("Ptrx_HelpDeskApps");//HelpDeskApp.No-I18n
                String authtoken = PasstrixCryptoUtil.decrypt((String)r.get("AUTH_TOKEN"));
                if (authtoken != null && !authtoken.equals("")) {//HelpDeskApp.No-I18n
                    helpdeskCred.put("AuthToken", authtoken);//HelpDeskApp.No-I18n
                }
                String hdurl = PasstrixCryptoUtil.decrypt((String)r.get("HELPDESK_URL"));
                if (hdurl != null && !hdurl.equals("")) {//HelpDeskApp.No-I18n
                    helpdeskCred.put("HDUrl", hdurl);//HelpDeskApp.No-I18n
                }
                // App names are compared case-sensitively here, while getHelpDeskHandler matches
                // them ignoring case. A name stored in different case would get a handler but no
                // client credentials.
                if ("TopDesk".equals(appName)) {//HelpDeskApp.No-I18n
                    String clientId = PasstrixCryptoUtil.decrypt((String)r.get("CLIENT_ID"));
                    if (clientId != null && !clientId.equals("")) {//HelpDeskApp.No-I18n
                        helpdeskCred.put("ClientID", clientId);//HelpDeskApp.No-I18n
                    }
                    String client_secret = PasstrixCryptoUtil.decrypt((String)r.get("CLIENT_SECRET"));
                    if (client_secret != null && !client_secret.equals("")) {//HelpDeskApp.No-I18n
                        helpdeskCred.put("Client_Secret", client_secret);//HelpDeskApp.No-I18n
                    }
                }
                // These apps get only a client id. Only TopDesk also gets Client_Secret.
                if ("GLPI".equals(appName) || "BMCHelix".equals(appName) || "SalesforceITSM".equals(appName)) { //HelpDeskApp.No-I18n
                    String clientId = PasstrixCryptoUtil.decrypt((String)r.get("CLIENT_ID"));
                    if (clientId != null && !clientId.equals("")) { //HelpDeskApp.No-I18n
                        helpdeskCred.put("ClientID", clientId);//HelpDeskApp.No-I18n
                    }
                }
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    public static Hashtable getHelpDeskImplApprovalSettingCredential(String appName) throws Exception{
        // If several rows share the app id, the last one iterated wins. Hashtable rejects null
        // values, so a null column stops filling at that key: for example, a null DESCRIPTION
        // leaves only Owner, IsApproved and ImplClass. Keep the put order in mind when reordering
        // these lines.
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails")); //HelpDeskApp.No-I18n
            Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*"); //HelpDeskApp.No-I18n
            queryImpl.addSelectColumn(column);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), getHelpDeskAppId(appName), 0); //HelpDeskApp.No-I18n
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_HelpDeskCustomImplDetails"); //HelpDeskApp.No-I18n
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                Long owner = (Long)rw.get("OWNER");
                Boolean isApproved = (Boolean)rw.get("ISAPPROVED");
                String implClass = (String)rw.get("IMPLEMENTATION_CLASS");
                String description = (String)rw.get("DESCRIPTION");
                Long helpdeskCustomImplId  = (Long)rw.get("HELPDESKCUSTOMIMPL_ID");
                helpdeskCred.put("Owner", owner); //HelpDeskApp.No-I18n
                helpdeskCred.put("IsApproved", isApproved); //HelpDeskApp.No-I18n
                helpdeskCred.put("ImplClass", implClass); //HelpDeskApp.No-I18n
                helpdeskCred.put("Description", description); //HelpDeskApp.No-I18n
                helpdeskCred.put("ImplId", helpdeskCustomImplId);
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    /**
     * Returns the ISAPPROVED value of the last row iterated. No rows, a null ISAPPROVED (which
     * fails on unboxing) or any other exception all give false.
     */
    public static boolean isHelpDeskOthersImplApproved(String appName)
    {
        try {
            boolean result = false;
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
            Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
            queryImpl.addSelectColumn(column);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), getHelpDeskAppId(appName), 0);
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_HelpDeskCustomImplDetails");//HelpDeskApp.No-I18n
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                result = (Boolean) rw.get("ISAPPROVED");
            }
            return result;
        }
        catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * True only when the configured implementation class yields a TicketingSystemInterface
     * instance. A missing class name, a null instance, a cast failure or any other exception gives
     * false.
     */
    public static boolean checkApprove(String appName)
    {
        try
        {
            TicketingSystemInterface helpdeskHandler = null;
            Hashtable implDetails = getHelpDeskCustomImplSettings(appName);
            String implementationClass = (String) implDetails.get("ClassName");//HelpDeskApp.No-I18n
            helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance(implementationClass);
            if(helpdeskHandler == null || !(helpdeskHandler instanceof TicketingSystemInterface)){
                return false;
            }
        }
        catch (Exception ex)
        {
            log.log(Level.FINEST, ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    /**
     * May return null: when the configured app name is null or matches none of the names below.
     * Callers must check for null before use.
     */
    public static TicketingSystemInterface getHelpDeskHandler() throws Exception {
        TicketingSystemInterface helpdeskHandler = null;
        //provision to custom implement TicketingSystemInterface implementation
        if(isHelpDeskAdvancedImplConfig()){
            Hashtable implDetails = getHelpDeskCustomImplSettings();
            String implementationClass = (String)implDetails.get("ClassName");//HelpDeskApp.No-I18n
            helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance(implementationClass);
        } else {
            String helpdeskName = getHelpDeskAppName(getConfiguredHelpDeskApp());
            if(helpdeskName != null) {
                // App names are matched ignoring case.
                if(helpdeskName.equalsIgnoreCase("SDPOD")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusOnDemandImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("SDPOP")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusOnPremiseImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("SDPMSP")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusMSPImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("ServiceNow")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceNowImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("JiraServiceDesk")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.JiraServiceDeskImpl");//HelpDeskApp.No-I18n
                } else if("BMC".equalsIgnoreCase(helpdeskName)) {//NO OUTPUTLEN
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.manageengine.pam360.helpdesk.BMCImpl");//No OUTPUTLEN
                } else if(helpdeskName.equalsIgnoreCase("JiraOP")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.JiraOnPremiseImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("TopDesk")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.TopDeskImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("GLPI")) { //NO OUTPUTLEN
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.GLPIImpl"); //NO OUTPUTLEN //HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("BMCHelix")) { //NO OUTPUTLEN
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.BMCHelixImpl"); //NO OUTPUTLEN //HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("SalesforceITSM")) { //NO OUTPUTLEN
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.SalesforceITSMImpl"); //NO OUTPUTLEN //HelpDeskApp.No-I18n
                }
            }
        }
        return helpdeskHandler;
    }

}
