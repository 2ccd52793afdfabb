package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds formatted session times for audit views and seeds translated configuration data from the
 * i18n XML files.
 */
public class AuditUtils {
    private static Logger log = Logger.getLogger(AuditUtils.class.getName());


        /**
         * Returns the latest session open time for the user before loginTime, formatted for
         * display. Returns the NA message when no row comes back or the query fails.
         */
        public static String getLastLoginTime(final Long loginTime,final Long userId)throws Exception{
        final Table table = new Table("AaaAccSession","AaaAccSession");
        SelectQuery selECtQuery = new SelectQueryImpl(table);
        selECtQuery.addJoin(new Join(table,new Table("AaaAccount","AaaAccount"),
        new Criteria(Column.getColumn("AaaAccSession","ACCOUNT_ID"),Column.getColumn("AaaAccount","ACCOUNT_ID"),0),2));
        selECtQuery.addJoin(new Join(table,new Table("AaaLogin","AaaLogin"),
        new Criteria(Column.getColumn("AaaAccount","LOGIN_ID"),Column.getColumn("AaaLogin","LOGIN_ID"),0),2));
        selECtQuery.addJoin(new Join(table,new Table("AaaUser","AaaUser"),
        new Criteria(Column.getColumn("AaaLogin","USER_ID"),Column.getColumn("AaaUser","USER_ID"),0),2));
        final Column opnTime = Column.getColumn("AaaAccSession","OPENTIME").maximum();
        opnTime.setType(Types.BIGINT);

        // sessions opened before the given login time
        Criteria toMessage = new Criteria(Column.getColumn("AaaAccSession","OPENTIME"),loginTime,7);
        selECtQuery.addSelectColumn(opnTime);
        Criteria opnTimeCriteria = new Criteria(Column.getColumn("AaaUser","USER_ID"), userId,0);
        selECtQuery.setCriteria(toMessage.and(opnTimeCriteria));

        String lastLoginTime = I18NUserUtil.getMsg("java.AddAccountAction.NA");
        try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(selECtQuery, true);) {
            // The aggregate yields at most one row. The loop keeps the last formatted value.
            while (dataSet.next()) {
                final Long logedinTime = dataSet.getLong(1);
                // Uses the JVM default locale and time zone with a 12-hour clock and AM/PM marker.
                // A new formatter per call avoids sharing SimpleDateFormat, which is not
                // thread-safe.
                SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                Timestamp ts = new Timestamp(logedinTime);
                lastLoginTime = df.format(ts);
            }
        } catch (Exception exception) {
            log.log(Level.FINEST,exception.getMessage(),exception);
        }
        return lastLoginTime;
    }
        /**
         * By default picks the user's latest closed session. isActive switches to the latest
         * active one, and a sessionId other than -1 switches to the latest session before that id.
         */
        public static String getUserSessionTime(final Long userId,final boolean isActive,final Long sessionId)throws Exception{
        final Table table = new Table("AaaAccSession","AaaAccSession");
        SelectQuery selECtQuery = new SelectQueryImpl(table);
        selECtQuery.addJoin(new Join(table,new Table("AaaAccount","AaaAccount"),
        new Criteria(Column.getColumn("AaaAccSession","ACCOUNT_ID"),Column.getColumn("AaaAccount","ACCOUNT_ID"),0),2));
        selECtQuery.addJoin(new Join(table,new Table("AaaLogin","AaaLogin"),
        new Criteria(Column.getColumn("AaaAccount","LOGIN_ID"),Column.getColumn("AaaLogin","LOGIN_ID"),0),2));
        selECtQuery.addJoin(new Join(table,new Table("AaaUser","AaaUser"),
        new Criteria(Column.getColumn("AaaLogin","USER_ID"),Column.getColumn("AaaUser","USER_ID"),0),2));
        final Column opnTime = Column.getColumn("AaaAccSession","OPENTIME").maximum();
        opnTime.setType(Types.BIGINT);

        final Criteria toMessage = new Criteria(Column.getColumn("AaaAccSession","STATUS"),"CLOSED",0);
        selECtQuery.addSelectColumn(opnTime);
        final Criteria opnTimeCriteria = new Criteria(Column.getColumn("AaaUser","USER_ID"), userId,0);
        selECtQuery.setCriteria(toMessage.and(opnTimeCriteria));

        // The ACTIVE-session query replaces the CLOSED-session query built above.
        if(isActive){
            selECtQuery = new SelectQueryImpl(new Table("AaaAccSession","AaaAccSession"));
            selECtQuery.addJoin(new Join(new Table("AaaAccSession","AaaAccSession"),new Table("AaaAccount","AaaAccount"),
            new Criteria(Column.getColumn("AaaAccSession","ACCOUNT_ID"),Column.getColumn("AaaAccount","ACCOUNT_ID"),0),2));
            selECtQuery.addJoin(new Join(new Table("AaaAccSession","AaaAccSession"),new Table("AaaLogin","AaaLogin"),
            new Criteria(Column.getColumn("AaaAccount","LOGIN_ID"),Column.getColumn("AaaLogin","LOGIN_ID"),0),2));
            selECtQuery.addJoin(new Join(new Table("AaaAccSession","AaaAccSession"),new Table("AaaUser","AaaUser"),
            new Criteria(Column.getColumn("AaaLogin","USER_ID"),Column.getColumn("AaaUser","USER_ID"),0),2));
            final Column olOpnTime = Column.getColumn("AaaAccSession","OPENTIME").maximum();
            olOpnTime.setType(Types.BIGINT);
            selECtQuery.addSelectColumn(olOpnTime);
            selECtQuery.setCriteria(new Criteria(Column.getColumn("AaaAccSession","STATUS"),"ACTIVE",0).and(new Criteria(Column.getColumn("AaaUser","USER_ID"), userId,0)));
        }
        // Unboxes sessionId, so a null id throws here. Any value other than -1 replaces both
        // queries above, so the order of these overrides decides which query runs.
        if(sessionId.longValue() != -1){
            // latest session opened before the given session
            selECtQuery = new SelectQueryImpl(new Table("AaaAccSession","AaaAccSession"));
            selECtQuery.addJoin(new Join(new Table("AaaAccSession","AaaAccSession"),new Table("AaaAccount","AaaAccount"),
            new Criteria(Column.getColumn("AaaAccSession","ACCOUNT_ID"),Column.getColumn("AaaAccount","ACCOUNT_ID"),0),2));
            selECtQuery.addJoin(new Join(new Table("AaaAccSession","AaaAccSession"),new Table("AaaLogin","AaaLogin"),
            new Criteria(Column.getColumn("AaaAccount","LOGIN_ID"),Column.getColumn("AaaLogin","LOGIN_ID"),0),2));
            selECtQuery.addJoin(new Join(new Table("AaaAccSession","AaaAccSession"),new Table("AaaUser","AaaUser"),
            new Criteria(Column.getColumn("AaaLogin","USER_ID"),Column.getColumn("AaaUser","USER_ID"),0),2));
            final Column olOpnTime = Column.getColumn("AaaAccSession","OPENTIME").maximum();
            olOpnTime.setType(Types.BIGINT);
            selECtQuery.addSelectColumn(olOpnTime);
            selECtQuery.setCriteria(new Criteria(Column.getColumn("AaaUser","USER_ID"), userId,0).and(new Criteria(Column.getColumn("AaaAccSession","SESSION_ID"), sessionId,7)));
        }

        String sessionTime = I18NUserUtil.getMsg("java.AddAccountAction.NA");
        try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(selECtQuery, true);) {
            while (dataSet.next()){
                final String value =  dataSet.getString(1);
                // A literal "null" text value is skipped so Long.parseLong is not handed it. Any
                // other unparsable value throws, and the catch below leaves the NA message.
                if(!"null".equals(value)){
                    final Long logedinTime = Long.parseLong(value);
                    SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                    Timestamp ts = new Timestamp(logedinTime);
                    sessionTime = df.format(ts);
                }
            }
        } catch (Exception exception) {
            log.log(Level.FINEST,exception.getMessage(),exception);
        }
        return sessionTime;
    }

    /**
     * Copies each row's INSTANCEID into a new Ptrx_ScheduleIDMap row. update is called even when
     * no rows were collected.
     */
    private static void populateBridgeTable(DataObject data, String tableName)throws Exception{
        DataObject dObj = PersistenceHandler.getNewDO();
        if(!data.isEmpty()) {
            Iterator itr = data.getRows(tableName);
            while(itr.hasNext()) {
                Row bridgeRow = new Row("Ptrx_ScheduleIDMap");
                Row row = (Row) itr.next();
                bridgeRow.set("INSTANCE_ID", row.getLong("INSTANCEID"));
                dObj.addRow(bridgeRow);
            }
        }
        PersistenceHandler.update(dObj);
    }


    public static void populateI18NData()throws Exception {
        log.log(Level.INFO,"inside populatei18n method");
        // Outside cloud mode this runs only on a cold start, so seeded rows are written once
        // rather than added again on every restart.
        if(!StandAloneUtils.IS_CLOUD && !PersistenceInitializer.isColdStart()) {
            return;
        }
        Map<String,List<String>> tableVsColumnToBeI18Ned = new HashMap<String, List<String>>();
        tableVsColumnToBeI18Ned.put("Ptrx_Configuration", Arrays.asList(new String[]{"CONFMESSAGE"}));
        tableVsColumnToBeI18Ned.put("Ptrx_UDFAccounts", Arrays.asList(new String[]{"ACCNAME"}));
        tableVsColumnToBeI18Ned.put("Ptrx_ResourceGroup", Arrays.asList(new String[]{"GROUPNAME","GROUPDESC"}));
        tableVsColumnToBeI18Ned.put("Ptrx_ScheduleDisplayName", Arrays.asList(new String[]{"DISPLAYNAME"}));
        tableVsColumnToBeI18Ned.put("Ptrx_AuditConfiguration", Arrays.asList(new String[]{"OPERATION_TYPE"}));
        tableVsColumnToBeI18Ned.put("Ptrx_PasswordRule", Arrays.asList(new String[]{"PASSWDRULENAME"}));
        tableVsColumnToBeI18Ned.put("Ptrx_SuperAdminProperties", Arrays.asList(new String[]{"PROFILE_MESSAGE"}));
        ArrayList<String> exculdeOPTable = new ArrayList<String>();
        exculdeOPTable.add("Ptrx_UDFAccounts");
        exculdeOPTable.add("Ptrx_ResourceGroup");
        exculdeOPTable.add("Ptrx_ScheduleDisplayName");
        clearUVHValues("/conf/PassTrix/passtrix-data-i18n.xml");
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        DataObject confData = Xml2DoConverter.transform(homeDir + File.separator + "conf" + File.separator + "PassTrix" + File.separator + "passtrix-data-i18n.xml");
        if(confData == null)
        {
            return;
        }
        List<String> tableNames = confData.getTableNames();
        tableNames.remove("Ptrx_LanguageMapping");
        tableNames.remove("UVHValues");
        tableNames.remove("ConfFile");
        tableNames.remove("Ptrx_UserMessageStrings");
        List<String> monitoredTables = new ArrayList<String>(tableVsColumnToBeI18Ned.keySet());
        // Every table left in the file must have an entry in tableVsColumnToBeI18Ned. Adding a
        // table to the XML without adding it to the map aborts the whole population here.
        if(!monitoredTables.containsAll(tableNames))
        {
            throw new RuntimeException("Additional Table elements found in the xml which doesn't have any processing code.");
        }
        // Outside cloud mode, with no default user, Ptrx_UDFAccounts is only kept out of the
        // translation loop. Its rows stay in confData with their XML values.
        if(!StandAloneUtils.IS_CLOUD && !isDefaultUserExists())
            {
            tableNames.remove("Ptrx_UDFAccounts");
        }
        for(String tableName : tableNames) {
            // On cloud these tables' rows are deleted from confData, so none of them is persisted
            // below.
            if(StandAloneUtils.IS_CLOUD && exculdeOPTable.contains(tableName)){
                confData.deleteRows(tableName, (Criteria)null);
                continue;
            }
            else if((!StandAloneUtils.IS_CLOUD && tableVsColumnToBeI18Ned.containsKey(tableName)) || (StandAloneUtils.IS_CLOUD && !exculdeOPTable.contains(tableName) && tableVsColumnToBeI18Ned.containsKey(tableName)))
            {
                // Bridge rows are built and persisted before the display names are rewritten. They
                // copy only INSTANCEID.
                if(tableName.equals("Ptrx_ScheduleDisplayName")) {
                    populateBridgeTable(confData,tableName);
                }
                Iterator itr = confData.getRows(tableName);
                while(itr.hasNext()) {
                    Row row = (Row)itr.next();
                    for(String column : tableVsColumnToBeI18Ned.get(tableName)) {
                        // Each listed column holds a message key and is replaced by its translated
                        // text.
                        row.set(column, I18NUserUtil.getMsg((String)row.get(column)));
                    }
                    confData.updateRow(row);
                }
                continue;
            }
            else
            {
                throw new RuntimeException("Additional Table elements found in the xml which doesn't have any processing code.");
            }
        }
        if(StandAloneUtils.IS_CLOUD)
        {
            // On cloud, each password rule takes its PASSWDRULEID from UVHValues by its position
            // in the file. The first row uses pattern "AaaPasswordRule:passwdrule_id:0", the third
            // uses ":2". The XML row order must therefore match that numbering.
            DataObject data = PersistenceHandler.getObjects("UVHValues", new Criteria(Column.getColumn("UVHValues", "PATTERN"), "*AaaPasswordRule*", 2));
            log.log(Level.INFO,"inside passwordrule add = {0}",data);
            Iterator itr =confData.getRows("Ptrx_PasswordRule");
            int count = 0;
            while(itr.hasNext()) {
                Row row = (Row)itr.next();
                Object value = data.getValue("UVHValues", "GENVALUES", new Criteria(Column.getColumn("UVHValues", "PATTERN"), "AaaPasswordRule:passwdrule_id:"+count, 0));
                row.set("PASSWDRULEID", value);
                confData.updateRow(row);
                count++;
            }
        }
       if(FeatureEditionMapper.isPAM()) {
                           // On PAM editions both SSH server port entries are overwritten with a
                           // fixed value, whatever the XML says.
                           Iterator itr = confData.getRows("Ptrx_Configuration",new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"),new String[]{"SSHDSERVERPORT","SECSSHDSERVERPORT"}, 8));
                           while(itr.hasNext()) {
                               Row row = (Row)itr.next();
                               row.set("CONFVALUE", "6622");
                               confData.updateRow(row);
                           }
                   }
        boolean isUpdate = false;
        DataObject langMappingDO = DataAccess.constructDataObject();
        HashMap<Long,Locale> langCountryCodeMap  = I18NUtil.getSupportedLocaleMap();
        ArrayList<Long> localeList = new ArrayList<Long>(langCountryCodeMap.keySet());
        PMPApplicationResourcesUtil resourceUtil = PMPApplicationResourcesUtil.getInstance();
        DataObject data = PersistenceHandler.getObjects("Ptrx_LanguageMapping",null);
        // Language mappings are seeded from the file only while the table is still empty in the
        // database. Otherwise the file's Ptrx_LanguageMapping rows stay in confData as read and
        // are added with it below.
        if(!data.containsTable(("Ptrx_LanguageMapping"))  && confData != null && confData.containsTable("Ptrx_LanguageMapping"))
        {
            Iterator<?> itr = confData.getRows("Ptrx_LanguageMapping");
            while(itr.hasNext())
            {
                Row row = (Row)itr.next();
                String message = (String)row.get("BASELANGUAGE");
                String transMsg = I18NUserUtil.getMsg(message);
                ResourceBundle resBundle = resourceUtil.getResourceBundle(new Locale("en", "US"));
                // transMsg is not reset per locale. If a locale's bundle lacks the key, the row
                // keeps the previous locale's text, or I18NUserUtil's message for the first
                // locale.
                for(int i=0; i<localeList.size(); i++)
                {
                    try
                    {
                        Locale loc = langCountryCodeMap.get(localeList.get(i));
                        transMsg = resourceUtil.getResourceBundle(loc).getString(message);
                       transMsg = ProductUtil.getProdDetailsUpdatedProperty(transMsg);
                    } catch(MissingResourceException mre) {
                        log.log(Level.FINER,mre.getMessage(),mre);
                    }
                    // The first locale in localeList, whichever key the map yields first, reuses
                    // the XML row itself. Every other locale gets a new row in langMappingDO.
                    if(i == 0)
                    {
                        row.set("LANGUAGEID",localeList.get(i));
                        // The base language always comes from the en_US bundle, whichever locale
                        // the row is for.
                        row.set("BASELANGUAGE",I18NUtil.getMsg(resBundle,message));
                        row.set("TRANSLATEDLANGUAGE",transMsg);
                        confData.updateRow(row);
                    }
                    else
                    {
                        Row langRow = new Row("Ptrx_LanguageMapping");
                        langRow.set("LANGUAGEID",localeList.get(i));
                        langRow.set("BASELANGUAGE",I18NUtil.getMsg(resBundle,message));
                        langRow.set("TRANSLATEDLANGUAGE",transMsg);
                        langMappingDO.addRow(langRow);
                    }
                }
            }
           isUpdate  = true;
        }
        if(isUpdate)
        {
            PersistenceHandler.persistence.add(langMappingDO);
        }
        // confData is added after the extra language rows and holds the rewritten first-locale
        // rows.
        PersistenceHandler.persistence.add(confData);
        log.log(Level.INFO,"I18N Data populated successfully");
        // Runs after confData is stored and appends further Ptrx_LanguageMapping rows for the
        // audit and schedule names.
        populateLangMappingData();
    }



    /**
     * Adds one Ptrx_LanguageMapping row per supported locale for every audit operation and
     * schedule display name found in the two i18n files.
     */
    public static void populateLangMappingData() throws Exception {

        Map<String,String> tableVsColumnToBeLANGed = new HashMap<String,String>();
        tableVsColumnToBeLANGed.put("Ptrx_AuditConfiguration","OPERATION_TYPE");
        // Schedule display names are mapped only outside cloud mode, because on cloud their rows
        // were deleted in populateI18NData.
        if(!StandAloneUtils.IS_CLOUD){
            tableVsColumnToBeLANGed.put("Ptrx_ScheduleDisplayName","DISPLAYNAME");
        }
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        DataObject langMappingDO = DataAccess.constructDataObject();
        boolean isUpdate = false;
        HashMap<Long,Locale> langCountryCodeMap  = I18NUtil.getSupportedLocaleMap();
        ArrayList<Long> localeList = new ArrayList<Long>(langCountryCodeMap.keySet());
        PMPApplicationResourcesUtil resourceUtil = PMPApplicationResourcesUtil.getInstance();

        DataObject confData = Xml2DoConverter.transform(homeDir + File.separator + "conf" + File.separator + "PassTrix" + File.separator + "passtrix-data-i18n.xml");
        if(confData != null)
        {
            for(String tableName : tableVsColumnToBeLANGed.keySet()) {
                if(!confData.containsTable("Ptrx_AuditConfiguration"))
                {
                    continue;
                }
                Iterator<Row> itr = confData.getRows(tableName);
                while(itr.hasNext())
                {
                    final Row row = itr.next();
                    for(int i=0; i<localeList.size(); i++)
                    {
                        String message = (String)row.get(tableVsColumnToBeLANGed.get(tableName));
                        Row langRow = new Row("Ptrx_LanguageMapping");
                        langRow.set("LANGUAGEID",localeList.get(i));
                        langRow.set("BASELANGUAGE",I18NUtil.getMsg(message));
                        // With no bundle entry, TRANSLATEDLANGUAGE stays null here. In the msp
                        // block below it falls back to I18NUserUtil's message instead.
                        String transMsg = null;
                        try
                        {
                            transMsg = resourceUtil.getResourceBundle(langCountryCodeMap.get(localeList.get(i))).getString(message);
                            transMsg = ProductUtil.getProdDetailsUpdatedProperty(transMsg);
                        } catch(MissingResourceException mre) {
                            log.log(Level.FINER,mre.getMessage(),mre);
                        }
                        langRow.set("TRANSLATEDLANGUAGE",transMsg);
                        langMappingDO.addRow(langRow);
                    }
                }
            }
            isUpdate = true;
        }
        DataObject mspConfData = Xml2DoConverter.transform(homeDir + File.separator + "conf" + File.separator + "PassTrix" + File.separator + "passtrix-data-msp-i18n.xml");
        if(mspConfData != null && mspConfData.containsTable("Ptrx_AuditConfiguration"))
        {
            Iterator<?> itr = mspConfData.getRows("Ptrx_AuditConfiguration");
            while(itr.hasNext())
            {
                Row row = (Row)itr.next();
                for(int i=0; i<localeList.size(); i++)
                {
                    String message = (String)row.get("OPERATION_TYPE");
                    Row langRow = new Row("Ptrx_LanguageMapping");
                    langRow.set("LANGUAGEID",localeList.get(i));
                    langRow.set("BASELANGUAGE",I18NUtil.getMsg(message));
                    String transMsg = I18NUserUtil.getMsg(message);
                    try
                    {
                        transMsg = resourceUtil.getResourceBundle(langCountryCodeMap.get(localeList.get(i))).getString(message);
                        transMsg = ProductUtil.getProdDetailsUpdatedProperty(transMsg);
                    } catch(MissingResourceException mre) {
                        log.log(Level.FINER,mre.getMessage(),mre);
                    }
                    langRow.set("TRANSLATEDLANGUAGE",transMsg);
                    // An msp row is skipped when langMappingDO already holds a matching row.
                    if(langMappingDO.findRow(langRow) == null) {
                        langMappingDO.addRow(langRow);
                    }
                }
            }
            Locale loc = Locale.getDefault();
            String langCode = loc.getLanguage();
            // The en_IL default locale is mapped to the "iw" language code.
            if("en_IL".equals(loc.toString())) {
                langCode = "iw";
            }
            // A default language without a supported code falls back to "en".
            if(!I18NUtil.langCountryCodeMap.containsKey(langCode)) {
                langCode = "en";
            }
            // Flags the supported language matching the server's default locale as the base
            // language. This happens only when the msp file has audit rows.
            final DataObject supLangDO = PersistenceHandler.getObjects("Ptrx_SupportedLanguages",new Criteria(new Column("Ptrx_SupportedLanguages","LANGUAGECODE"),langCode,0));
            if(supLangDO.containsTable("Ptrx_SupportedLanguages")) {
                Row row = supLangDO.getFirstRow("Ptrx_SupportedLanguages");
                row.set("BASELANGUAGE",true);
                supLangDO.updateRow(row );
                PersistenceHandler.update(supLangDO);
            }
            isUpdate = true;
        }
        // langMappingDO is written only if at least one of the two files was read.
        if(isUpdate)
        {
            DataAccess.add(langMappingDO);
        }
    }

    }
