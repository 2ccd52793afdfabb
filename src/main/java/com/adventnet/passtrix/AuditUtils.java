package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import java.util.Iterator;
import java.util.HashMap;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.persistence.DataAccessException;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.File;
import java.sql.Timestamp;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.persistence.DataAccess;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.runnable.SnmpTrapJob;
import com.adventnet.passtrix.runnable.SysLogMessageJob;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.adventnet.ds.query.SortColumn;
import java.util.LinkedHashMap;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.xml.Xml2DoConverter;
import java.sql.Types;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import com.adventnet.passtrix.runnable.ResourceAuditJob;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.role.Roles;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.notification.types.bellnotification.ConcurrentSessionUsersCount;
import com.adventnet.passtrix.utils.QueryUtil;
import com.zoho.mickey.ds.Records;
import java.util.LinkedList;
import java.util.stream.Stream;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.client.action.HandshakeManager;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;
import com.sshtools.terminal.vt.VirtualTerminal;
import java.util.Properties;
import com.adventnet.ds.query.Range;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import com.adventnet.passtrix.utils.DashBoardUtils;
import java.time.YearMonth;
import java.util.concurrent.TimeUnit;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.adventnet.passtrix.audit.meta.UserAuditSummaryDBMeta;
import com.adventnet.passtrix.runnable.UserAuditNotifyJob;
import com.zoho.mickey.bean.BeanHelper;

/**
 * Builds HTML fragments listing audit operation types for display and search.
 */

/**
 * Helpers for audit digests, task audit purging and task audit mail content, keyed by org when MSP
 * is on.
 */

/**
 * Audit helpers: writing the audit rows for a password export, and listing the operation types
 * offered per audit type and category.
 */

/**
 * Builds formatted session times for audit views and seeds translated configuration data from the
 * i18n XML files.
 */

/**
 * <p> <code>AuditUtils </code> has all the methods related to audit section.
 * </p>
 */

/**
 * Static helpers that build session audit headers, count a session's audit entries and terminate
 * user sessions, writing the matching audit and close-time records.
 */

public class AuditUtils {
    
    
    private static Logger log = Logger.getLogger(AuditUtils.class.getName());
    
    public enum AuditTableId{
        PTRX_USERAUDIT,PTRX_TASKAUDIT;

        public long getTableId() {
            // Ids are the constant's position plus one: PTRX_USERAUDIT is 1 and PTRX_TASKAUDIT is
            // 2. Reordering or inserting constants changes the ids already stored in
            // PARENT_AUDIT_TABLE_ID and in the thread-local related-audit values.
            return this.ordinal() + 1;
        }

        public static String getTableNameById(long tableId) {
            for (AuditTableId table : values()) {
                if (table.getTableId() == tableId) {
                    return table.name();
                }
            }
            // Unknown ids give null. The switch in getAuditedTableName throws NullPointerException
            // on that null.
            return null;
        }
    }
    /**
     * Uses the same constant names as AuditTableId, each paired with its table name.
     */
    public enum AuditTableName{
        PTRX_USERAUDIT("Ptrx_UserAudit"),PTRX_TASKAUDIT("Ptrx_TaskAudit");
        private AuditTableName(String tableName){
            this.auditTableName = tableName;
        }
        public String getTableName(){
            return auditTableName;
        }
        private String auditTableName="";
    }

    public static final ArrayList<String> OPERATION_TYPES_LIST=new ArrayList<String>();
    /**
     * Used in getAuditOperationType: when the edition is RAM-only, it becomes a filter on the
     * operation types, and otherwise its entries are removed from the result.
     */
    public static final ArrayList<String> AMP_OPERATION_TYPES = new ArrayList<>();
    
    /**
     * Settings are written for every organization only when MSP is on, an MSP org is in the thread
     * and operation-type replication is enabled. Otherwise only the current organization changes.
     */
    public static void updateAuditConf(final String audit[],final String notify[],final String auditType, boolean notifyadmin, boolean notifyauditor, final String syslog[], final String snmptrap[], final String purge[]) throws Exception{
        if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && Replication.isAuditOperationTypeSettingReplicateEnabled()){
            OrganizationUtil.doThisForAllOrg(varArgs -> {
                updateAuditConfForOrg(audit,notify,auditType,notifyadmin,notifyauditor,syslog,snmptrap,purge);
                return null;
            });
        }else{
            updateAuditConfForOrg(audit,notify,auditType,notifyadmin,notifyauditor,syslog,snmptrap,purge);
        }
    }
    
    /**
     * Each non-null array is the complete list for its flag: listed operation types of auditType
     * get true, all others get false. A null array leaves that flag untouched.
     */
    public static void updateAuditConfForOrg(String audit[],String notify[],String auditType, boolean notifyadmin, boolean notifyauditor, final String syslog[], final String snmptrap[], final String purge[]) throws Exception{
               
        // The admin and auditor flags are written to every row of auditType, whatever the arrays
        // hold.
        UpdateQueryImpl notifyQuery = new UpdateQueryImpl("Ptrx_AuditConfiguration");
        Criteria crit = new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"),auditType, 0);
        notifyQuery.setCriteria(crit);
        notifyQuery.setUpdateColumn("NOTIFYADMIN",notifyadmin);
        notifyQuery.setUpdateColumn("NOTIFYAUDITOR",notifyauditor);
        PersistenceHandler.persistence.update(notifyQuery);
        
        //Update for Audit
        if(audit!=null){
            
            //if following values do not exist in audit, do not remove. Keep it intact.
            String valuesToBecheckedByDefault[] = {I18NUserUtil.getMsg("java.PMPUtils.Password_Retrieved"),I18NUtil.getMsg("java.PMPUtils.Password_Retrieved"),"Password Retrieved",I18NUserUtil.getMsg("java.PMPUtils.Password_Entered"),I18NUtil.getMsg("java.PMPUtils.Password_Entered"),"Password Entered",I18NUserUtil.getMsg("java.AuditConstants.KeyRetrieved"),I18NUtil.getMsg("java.AuditConstants.KeyRetrieved"),"User account Key Retrieved"};
            // Each operation name appears three ways: the user locale message, the server locale
            // message and plain English, so rows stored in any of these forms are matched.
            Criteria valuesToBecheckedByDefaultCriteria = new Criteria(new Column("Ptrx_AuditConfiguration","OPERATION_TYPE"),valuesToBecheckedByDefault , 9);            
            
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AuditConfiguration");
            Column column = new Column("Ptrx_AuditConfiguration","OPERATION_TYPE");
            Criteria auditTypeCriteria = new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType,0);
            Criteria inCrit = new Criteria(column,audit , 8).and(auditTypeCriteria);
            Criteria notInCrit = new Criteria(column,audit , 9).and(auditTypeCriteria);
            query.setCriteria(inCrit);
            query.setUpdateColumn("ISAUDIT", true);
            PersistenceHandler.persistence.update(query);
            // This switch-off is narrowed by valuesToBecheckedByDefaultCriteria, so rows for the
            // listed operations are only ever set to true here, never to false.
            query.setCriteria(notInCrit.and( valuesToBecheckedByDefaultCriteria));
            query.setUpdateColumn("ISAUDIT", false);
            PersistenceHandler.persistence.update(query);
        }
        //Update for Notify
        if(notify != null){
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AuditConfiguration");
            Column column = new Column("Ptrx_AuditConfiguration","OPERATION_TYPE");
            Criteria auditTypeCriteria = new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType,0);
            Criteria inCrit = new Criteria(column,notify , 8).and(auditTypeCriteria);
            Criteria notInCrit = new Criteria(column,notify , 9).and(auditTypeCriteria);
            query.setCriteria(inCrit);
            query.setUpdateColumn("ISNOTIFY", true);
            PersistenceHandler.persistence.update(query);
            query.setCriteria(notInCrit);
            query.setUpdateColumn("ISNOTIFY", false);
            PersistenceHandler.persistence.update(query);
        }
        //Update for SysLog
        if(syslog != null){
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AuditConfiguration");
            Column column = new Column("Ptrx_AuditConfiguration","OPERATION_TYPE");
            Criteria auditTypeCriteria = new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType,0);
            Criteria inCrit = new Criteria(column,syslog , 8).and(auditTypeCriteria);
            Criteria notInCrit = new Criteria(column,syslog, 9).and(auditTypeCriteria);
            query.setCriteria(inCrit);
            query.setUpdateColumn("ISSYSLOGNOTIFY", true);
            PersistenceHandler.persistence.update(query);
            query.setCriteria(notInCrit);
            query.setUpdateColumn("ISSYSLOGNOTIFY", false);
            PersistenceHandler.persistence.update(query);
        }
        //Update for SNMPTrap
        if(snmptrap != null){
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AuditConfiguration");
            Column column = new Column("Ptrx_AuditConfiguration","OPERATION_TYPE");
            Criteria auditTypeCriteria = new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType,0);
            Criteria inCrit = new Criteria(column,snmptrap , 8).and(auditTypeCriteria);
            Criteria notInCrit = new Criteria(column,snmptrap , 9).and(auditTypeCriteria);
            query.setCriteria(inCrit);
            query.setUpdateColumn("ISSNMPTRAPNOTIFY", true);
            PersistenceHandler.persistence.update(query);
            query.setCriteria(notInCrit);
            query.setUpdateColumn("ISSNMPTRAPNOTIFY", false);
            PersistenceHandler.persistence.update(query);
        }
        //Update for Purge
        if(purge != null){
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AuditConfiguration");
            Column column = new Column("Ptrx_AuditConfiguration","OPERATION_TYPE");
            Criteria auditTypeCriteria = new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType,0);
            Criteria inCrit = new Criteria(column,purge , 8).and(auditTypeCriteria);
            Criteria notInCrit = new Criteria(column,purge , 9).and(auditTypeCriteria);
            query.setCriteria(inCrit);
            query.setUpdateColumn("PURGEAUDIT", true);
            PersistenceHandler.persistence.update(query);
            query.setCriteria(notInCrit);
            query.setUpdateColumn("PURGEAUDIT", false);
            PersistenceHandler.persistence.update(query);
        }
        
    }


    public static class Replication {
    
        public static boolean isAuditOperationTypeSettingReplicateEnabled(){
                return MSPUtil.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_AUDIT_OPERATIONTYPE_SETTINGS.value);
        }          

        public static boolean isAuditPurgeSettingReplicateEnabled(){
                return MSPUtil.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_AUDIT_PURGE_SETTINGS.value);
        } 
        
        public static boolean isAuditNotiifcationSettingReplicateEnabled(){
                return MSPUtil.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_AUDIT_NOTIFICATION_CONFIGURATION.value);
        }
        public static boolean isAuditDateFormatTypeSettingReplicateEnabled(){
            return MSPUtil.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_AUDIT_DATEFORMAT_SETTINGS.value);
    }
        /**
         * Runs in the MSP org's context. Any failure is logged and not passed to the caller.
         */
        public static void replicateAuditPurgeSettings(){
            try{
                OrganizationUtil.doThisForGivenOrg(varArgs -> {
                    replicateAuditPurgeSettingsJob();
                    return null;
                }, MSPUtil.getMSPOrgId());
            }catch(Exception ex ){
                log.log(Level.SEVERE, "Exception occurred while performing audit purge setting replication : " + ex.getMessage());
            }
        }
        
        /**
         * Reading each value and writing it straight back only has an effect through the
         * replication branch of setAuditPurgeDateFormat, which copies the default org's value onto
         * the other orgs' keys. Both the purge and the date format settings are pushed for every
         * audit type.
         */
        private static void replicateAuditPurgeSettingsJob(){
            try{
                for(AuditConstants.AuditType type : AuditConstants.AuditType.values()){                    
                    String purgeValue = AuditUtils.getAuditPurgeDateFormat(type.value, true);
                    setAuditPurgeDateFormat(type.value, purgeValue, true);
                    String dateFormat = AuditUtils.getAuditPurgeDateFormat(type.value, false);
                    setAuditPurgeDateFormat(type.value, dateFormat, false);
                }
            }catch(Exception ex ){
                log.log(Level.SEVERE, "Exception occurred while performing audit purge setting replication : " + ex.getMessage());
            }
        }
        
        /**
         * A fresh set is built on each call. Because it is a HashSet, a constant added twice is
         * kept once.
         */
        public static Set<String> getResourceBulkOperationTypes() {
            Set<String> resourceBulkOperationTypes = new HashSet<>();
            resourceBulkOperationTypes.add(AuditConstants.bulkResourceGroupTransferTriggered);
            resourceBulkOperationTypes.add(AuditConstants.adsspPasswordResetTriggered);
            resourceBulkOperationTypes.add(AuditConstants.bulkResourceGroupOperationTriggered);
            resourceBulkOperationTypes.add(AuditConstants.bulkResourceOperationTriggered);
            resourceBulkOperationTypes.add(AuditConstants.resourceGroupDemandCheckTriggered);
            resourceBulkOperationTypes.add(AuditConstants.prePasswordResetListenerTriggered);
            resourceBulkOperationTypes.add(AuditConstants.postPasswordResetListenerTriggered);
            resourceBulkOperationTypes.add(AuditConstants.groupPasswordResetTriggered);
            resourceBulkOperationTypes.add(AuditConstants.passwordTriggered);
            resourceBulkOperationTypes.add(AuditConstants.bulkEditOperation);
            resourceBulkOperationTypes.add(AuditConstants.bulkResourceGroupTransferFailed);
            resourceBulkOperationTypes.add(AuditConstants.resourceGroupDemandCheckTriggered);
            return resourceBulkOperationTypes;
        }
    }

    /**
     * First clears ISAUDITSFEED on every id from getOperationTypeForAuditsFeed, then sets it for
     * each listed id, so the result is exactly the given list. A null audit leaves them all
     * cleared.
     */
    public static void updateAuditsFeedConf(String audit[],String auditType) throws Exception{

        ArrayList conf_ids = getOperationTypeForAuditsFeed(auditType);
        for( int i=0 ; i<conf_ids.size() ; i++ ){

            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AuditConfiguration");
            Criteria crit=new Criteria(new Column("Ptrx_AuditConfiguration","CONF_ID") , conf_ids.get(i) , 0);
            crit = crit.and( new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType,0) );
            query.setCriteria(crit);
            query.setUpdateColumn("ISAUDITSFEED", false);
            PersistenceHandler.persistence.update(query);            
        }

        if( audit!=null ){

            for(String element:audit){

                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AuditConfiguration");
                // Each element must parse as a long CONF_ID. A non-numeric value throws
                // NumberFormatException after the clearing updates and earlier elements have
                // already been written.
                Criteria crit=new Criteria(new Column("Ptrx_AuditConfiguration","CONF_ID") , new Long(element) , 0);
                crit = crit.and( new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType,0) );
                query.setCriteria(crit);
                query.setUpdateColumn("ISAUDITSFEED", true);
                PersistenceHandler.persistence.update(query);
            }
        }
    }

    public static Long getAuditConfId(String operationType, String auditType) throws Exception{

        Column col = new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE");
        Criteria crit = new Criteria(col, auditType, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationType, 12));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AuditConfiguration", crit);
        Long confId = null;
        // Null when no configuration row matches.
        if(dataObj.containsTable("Ptrx_AuditConfiguration")){
            Row rw = dataObj.getRow("Ptrx_AuditConfiguration");
            confId = (Long)rw.get("CONF_ID"); //No I18N
        }
        return confId;
    }
    public static boolean getAuditStatus(String operationType, String auditType,boolean isNotify){
        try{
            // Any exception is logged at FINEST and reported as false, so callers cannot tell a
            // failure from a disabled flag.
            String actionType = "AUDIT"; //No I18N
            if(isNotify){
                actionType = "EMAIL"; //No I18N
            }
            return getAuditStatus(operationType,auditType,actionType);
        }catch (Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
            return false;
        }
    }
    public static boolean getAuditStatus(String operationType, String auditType,String actionType) throws Exception{
        boolean isAudit = false;

        // Any operation type containing userLoggedin is reduced to it, so all its variants share
        // that single configuration row.
        if( operationType!=null && operationType.indexOf(AuditConstants.userLoggedin) != -1 ){
            operationType = AuditConstants.userLoggedin;
        }
        Column col = new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE");
        Criteria crit = new Criteria(col, auditType, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationType, 0));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AuditConfiguration", crit);
        if(dataObj.containsTable("Ptrx_AuditConfiguration")){
            Row rw = dataObj.getRow("Ptrx_AuditConfiguration");
            // An action type outside these five, or no matching row, leaves the result false.
            switch(actionType){
                case "EMAIL": //No I18N
                    isAudit = (Boolean)rw.get("ISNOTIFY"); //No I18N
                    break;
                case "AUDIT": //No I18N
                    isAudit = (Boolean)rw.get("ISAUDIT"); //No I18N
                    break;
                case "SYSLOG": //No I18N
                    isAudit = (Boolean)rw.get("ISSYSLOGNOTIFY"); //No I18N
                    break;
                case "SNMPTRAP": //No I18N
                    isAudit = (Boolean)rw.get("ISSNMPTRAPNOTIFY");  //No I18N
                    break;
                case "PURGE": //No I18N
                    isAudit = (Boolean)rw.get("PURGEAUDIT");  //No I18N
                    break;
            }
        }
        return isAudit;
    }
    public static boolean isNotifyAdmins(String auditType) throws Exception{
        boolean isAudit = false;
        Column col = new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE");
        Criteria crit = new Criteria(col, auditType, 0);
        // Without MSP, rows with ISMSPAUDITTYPE true are excluded, so they cannot supply the flag.
        if( !MSPUtil.isMSPEnabled ){
            crit = crit.and( new Criteria(new Column("Ptrx_AuditConfiguration", "ISMSPAUDITTYPE"), false, 0) );
        }
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AuditConfiguration", crit);
        if(dataObj.containsTable("Ptrx_AuditConfiguration")){
            Row rw = dataObj.getRow("Ptrx_AuditConfiguration");
            isAudit = (Boolean)rw.get("NOTIFYADMIN"); //No I18N
        }
        return isAudit;
    }

    /**
     * Same lookup as isNotifyAdmins, reading NOTIFYAUDITOR instead.
     */
    public static boolean isNotifyAuditors(String auditType) throws Exception{
        boolean isAudit = false;
        Column col = new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE");
        Criteria crit = new Criteria(col, auditType, 0);
        if( !MSPUtil.isMSPEnabled ){
            crit = crit.and( new Criteria(new Column("Ptrx_AuditConfiguration", "ISMSPAUDITTYPE"), false, 0) );
        }
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AuditConfiguration", crit);
        if(dataObj.containsTable("Ptrx_AuditConfiguration")){
            Row rw = dataObj.getRow("Ptrx_AuditConfiguration");
            isAudit = (Boolean)rw.get("NOTIFYAUDITOR"); //No I18N
        }
        return isAudit;
    }
    
    public static boolean updateDateFormatTypeInViews(String formatNo,String auditType) throws Exception{
        boolean isUpdated = false;
        // Any auditType other than the three named, including null, maps to the resource audit
        // view.
        String viewName="MSPResourceAudit"; //No I18N
        if (auditType != null && "UserAudit".equals(auditType)) {
            viewName="MSPUserAudit";
        } else if(auditType != null && "TaskAudit".equals(auditType)) {
            viewName="TaskAudit";
        }else if("RecordedSessionsAudit".equals(auditType) ){
            viewName="ACRecordedSession";
        }
        
        Long name_no = null;
        // formatNo is one-based: "1" selects AUDIT_DATE_FORMAT[0]. A non-numeric value, or one
        // outside 1 to the array length, throws before any update runs.
        String date_format=AuditConstants.AUDIT_DATE_FORMAT[(int)(Long.valueOf(formatNo)-1)];
        
        Criteria crit = new Criteria(new Column("ACColumnConfigurationList", "NAME"), viewName, 0);
        DataObject dataObj = PersistenceHandler.getObjects("ACColumnConfigurationList", crit);
        if(dataObj.containsTable("ACColumnConfigurationList")){
            Row row = dataObj.getRow("ACColumnConfigurationList");
            name_no = (Long)row.get("NAME_NO");
            // Other views change only the LASTACCESSEDTIME column; TaskAudit changes every column
            // its DATE_FORMAT criterion selects.
            if( !"TaskAudit".equals(viewName))
                crit = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), name_no, 0).and(new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), "LASTACCESSEDTIME", 0));
            else 
                crit = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), name_no, 0).and(new Criteria(new Column("ACColumnConfiguration", "DATE_FORMAT"), null, 1));
                
            UpdateQueryImpl query = new UpdateQueryImpl("ACColumnConfiguration");
            query.setCriteria(crit);
            query.setUpdateColumn("DATE_FORMAT", date_format);
            PersistenceHandler.persistence.update(query);
            PMPUtils.clearCacheRepository();
            isUpdated=true;
        }
        // False when the view has no column configuration; nothing is updated then.
        return isUpdated;
    }
    
    /**
     * The key is the audit type prefix plus PURGE or DATEFORMAT. For example, UserAudit purge
     * gives USER_AUDIT_PURGE, and under MSP for org 5 it gives USER_AUDIT_PURGE_5; org 1 keeps the
     * unsuffixed key. Null or unlisted types fall back to RESOURCE_AUDIT_. This naming must match
     * getAuditPurgeDateFormat.
     */
    public static void setAuditPurgeDateFormat(String auditType,String purgeValue, boolean isPurgeSetting) throws Exception{
        String audit = "RESOURCE_AUDIT_"; //No I18N
        if (auditType != null && "UserAudit".equals(auditType)) {
            audit = "USER_AUDIT_"; //No I18N
        } else if(auditType != null && "TaskAudit".equals(auditType)) {
            audit = "TASK_AUDIT_"; //No I18N
        }else if(auditType != null && "RecordedSessionsAudit".equals(auditType)) {
            audit = "RECORDED_SESSIONS_AUDIT_"; //No I18N
        }else if(auditType!= null && "CiemAudit".equals(auditType)) {
            audit= "CIEM_AUDIT_";                                //No i18N
        }
        audit += (isPurgeSetting ? "PURGE" : "DATEFORMAT"); //No I18N
        Column column = new Column("Ptrx_Configuration", "CONFKEY"); //No I18N
        Criteria replicateCriteria = null;
           if(MSPUtil.isMSPEnabled){             
                Long orgId = null;
                orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                if( orgId != 1 ){ 
                    audit+="_"+orgId; //No I18N
                }else if(Replication.isAuditPurgeSettingReplicateEnabled()){
                    // the default org also updates the keys of all other orgs
                    replicateCriteria=new Criteria(column, audit+"_", 10);
                }
           }
        Criteria crit=new Criteria(column, audit, 0);
        // With replication on, the OR lets a single update write the default org's key and the
        // other orgs' suffixed keys, such as USER_AUDIT_PURGE_5.
        if(replicateCriteria!=null)
             crit=crit.or( replicateCriteria );  
        // Only existing rows change. If no row has the key, nothing is written.
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration"); //No I18N
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", purgeValue); //No I18N
        PersistenceHandler.persistence.update(query);
    }
    
    /**
     * Builds the same key as setAuditPurgeDateFormat but reads only the current org's value, never
     * the other orgs' keys.
     */
    public static String getAuditPurgeDateFormat(String auditType, boolean isPurgeSetting) throws Exception{
        String audit = "RESOURCE_AUDIT_"; //No I18N
        if (auditType != null && "UserAudit".equals(auditType)) {
            audit = "USER_AUDIT_"; //No I18N
        } else if(auditType != null && "TaskAudit".equals(auditType)) {
            audit = "TASK_AUDIT_"; //No I18N
        }else if(auditType != null && "RecordedSessionsAudit".equals(auditType)) {
            audit = "RECORDED_SESSIONS_AUDIT_"; //No I18N
        }else if(auditType!= null && "CiemAudit".equals(auditType)) {
            audit= "CIEM_AUDIT_";                                //No i18N
        }
        audit += (isPurgeSetting ? "PURGE" : "DATEFORMAT"); //No I18N
          if(MSPUtil.isMSPEnabled){             
                Long orgId = null;
                orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                if( orgId != 1 ){ 
                    audit+="_"+orgId; //No I18N
                }
           }
         String purgeValue = null;
        Column column = new Column("Ptrx_Configuration", "CONFKEY"); //No I18N
        Criteria crit = new Criteria(column, audit, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        purgeValue = (String)dataObj.getValue("Ptrx_Configuration", "CONFVALUE",(Criteria) null); //No I18N
        return purgeValue;
    }

	/**
     * This method is used to get the Operation type for a particular audit
     * @param 'auditType'
     * @return 'ArrayList ' of Operation Type
     **/	
	
	public static ArrayList getOperationType(String auditType) throws Exception{
		Criteria criteria=new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"),auditType,0);
		// When MSP is disabled, MSP-only audit types are left out; the other two queries apply the
		// same rule.
		if(!MSPUtil.isMSPEnabled) {
			criteria=criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration","ISMSPAUDITTYPE"),false,0));
		}
		DataObject auditDO = PersistenceHandler.getObjects("Ptrx_AuditConfiguration",criteria); 
		Iterator it=auditDO.getRows("Ptrx_AuditConfiguration");
		ArrayList al=new ArrayList();
		while(it.hasNext())
		{
			Row rw=(Row)it.next();
			String operationType = (String) rw.get("OPERATION_TYPE");
			al.add(operationType);
		}
		
		// Editions other than PAM drop the PAM operation types; removeAll discards every copy of a
		// matching entry, not just the first.
		if(!FeatureEditionMapper.isPAM())
		{
			ArrayList<String> pamAuditConstants = getPamAuditConstants();		
			al.removeAll(pamAuditConstants);
		}
		
		
		// Sorting runs after the edition filter, so the caller always gets the filtered list in
		// sorted order.
		al=SortUtil.sortArrayList(al);
		
		return al;	
	}
	
	
		/**
		 * Returns the CONF_ID values as Longs, unsorted and without the PAM edition filter.
		 */
		public static ArrayList getOperationTypeForAuditsFeed(String auditType) throws Exception
		{
			SelectQuery conf_idsSelect = new SelectQueryImpl(new Table("Ptrx_AuditConfiguration"));	
			conf_idsSelect.addSelectColumn(new Column("Ptrx_AuditConfiguration", "CONF_ID"));		
			Criteria criteria=new Criteria(new Column("Ptrx_AuditConfiguration","AUDIT_TYPE"),auditType, 0);
			if(!MSPUtil.isMSPEnabled)
			{
				criteria = criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration","ISMSPAUDITTYPE"),false,0));
			}
			conf_idsSelect.setCriteria(criteria);	    
	  	 	DataObject auditDO = PersistenceHandler.persistence.get(conf_idsSelect);	
			Iterator it=auditDO.getRows("Ptrx_AuditConfiguration");
			ArrayList al=new ArrayList();
			while(it.hasNext())
			{
				Row rw=(Row)it.next();
				Long conf_id = (Long) rw.get("CONF_ID");
				al.add(conf_id);
		     }
			return al;	
	}	
		
	/**
	    * Returns the sorted operation types of the given audit type, translated into the
	    * language of the given user.
	    * @return 'ArrayList ' of translated Operation Type
	    **/	
		public static ArrayList getLocalizedOperationType(String auditType, String userName) throws Exception{
			String langId = I18NUtil.getLanguageId(userName);
			SelectQuery  query = (SelectQuery)new SelectQueryImpl(new Table("Ptrx_LanguageMapping"));
			Column column = new Column("Ptrx_LanguageMapping","*");
			query.addSelectColumn(column);
			Join join = new Join("Ptrx_LanguageMapping", "Ptrx_AuditConfiguration", new String[] { "BASELANGUAGE" }, new String[] { "OPERATION_TYPE" }, 2);
			query.addJoin(join);
			Criteria criteria=new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"),auditType,0);
			criteria=criteria.and(new Criteria(new Column("Ptrx_LanguageMapping","LANGUAGEID"), langId, 0));
			if(!MSPUtil.isMSPEnabled)
			{
				criteria = criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration","ISMSPAUDITTYPE"),false,0));
			}
			if(FeatureEditionMapper.isRAMOnly())
			{
				String[] otString = new String[AMP_OPERATION_TYPES.size()];
				otString = AMP_OPERATION_TYPES.toArray(otString);
				// These entries are compared with the translated text, so they have to be in the
				// user's language to match.
				criteria = criteria.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),otString,8));
			}
			query.setCriteria(criteria);
			
			DataObject auditDO = PersistenceHandler.persistence.get(query);

			// Values come from the language mapping rows, so each operation type appears only
			// through a translation for langId.
			Iterator it=auditDO.getRows("Ptrx_LanguageMapping");
			ArrayList al=new ArrayList();
			while(it.hasNext())
			{
				Row rw=(Row)it.next();
				String operationType = (String) rw.get("TRANSLATEDLANGUAGE");
				al.add(operationType);
			}
			al=SortUtil.sortArrayList(al);
			return al;		
		}

    // Builds the HTML list of operation types for the given audit type, grouped by category,
    // wrapping every case-insensitive occurrence of searchValue in a highlight span.
    public static String getSearchBasedAudits(String searchValue,String type,String userName) throws Exception
    { 
    	// result collects each category's header and list in turn. localResult and count hold only
    	// the category currently being built.
    	String result="";
    	int startIndex = 0;
    	int index=0;
    	String replacedOperationType="";
    	String subString="";
    	String localResult="";
    	int count=0;
    	// type is compared exactly and case-sensitively. Any value other than the three named
    	// audit types falls through to the flat list at the end.
    	if(("ResourceAudit").equals(type)){
    		HashMap <String,String> accountOperationMap = new HashMap<String,String>();
    		HashMap <String,String> resourceOperationMap = new HashMap<String,String>();
    		HashMap <String,String> resGrpOperationMap = new HashMap<String,String>();
			HashMap <String,String> connectionOperationMap = new HashMap<String,String>();
    		HashMap <String,String> connGrpOperationMap = new HashMap<String,String>();
    		ArrayList <String> accountOperation = new ArrayList<String>();
    		ArrayList <String> resourceOperation = new ArrayList<String>();
    		ArrayList <String> resGrpOperation = new ArrayList<String>();
			ArrayList <String> connectionOperation = new ArrayList<String>();
    		ArrayList <String> connGrpOperation = new ArrayList<String>();
    		// Only one family of categories is filled: account, resource and group in one edition,
    		// connection and connection group in the other. The lists start empty, so the loops
    		// for the other family add nothing. isRAMOnly() is checked again below, and both
    		// checks must agree for the categories that were filled to be the ones rendered.
    		if(!FeatureEditionMapper.isRAMOnly()){
    			accountOperationMap=getAuditOperationType("ResourceAudit","Account",userName);
    			resourceOperationMap=getAuditOperationType("ResourceAudit","Resource",userName);
    			resGrpOperationMap=getAuditOperationType("ResourceAudit","ResourceGroup",userName);
				// HashMap iteration order is unspecified, so the order of entries within a
				// category is not fixed or sorted.
				accountOperation = new ArrayList(accountOperationMap.values());
    			resourceOperation = new ArrayList(resourceOperationMap.values());
    			resGrpOperation = new ArrayList(resGrpOperationMap.values());
    		}
    		else{
    			connectionOperationMap=getAuditOperationType("ResourceAudit","Connection",userName);
    			connGrpOperationMap=getAuditOperationType("ResourceAudit","ConnectionGroup",userName);
				connectionOperation = new ArrayList(connectionOperationMap.values());
    			connGrpOperation = new ArrayList(connGrpOperationMap.values());
    		}
    		// These three categories are fetched for both editions.
    		HashMap <String,String> passwordOperationMap=getAuditOperationType("ResourceAudit","Password",userName);
    		HashMap <String,String> generalOperationMap=getAuditOperationType("ResourceAudit","General",userName);
    		HashMap <String,String> sessionOperationMap=getAuditOperationType("ResourceAudit","Session",userName);
			ArrayList <String> passwordOperation = new ArrayList(passwordOperationMap.values());
			ArrayList <String> generalOperation = new ArrayList(generalOperationMap.values());
			// Session entries come from the map's keys, while every other category here uses the
			// map's values.
			ArrayList <String> sessionOperation = new ArrayList(sessionOperationMap.keySet());
			if(!FeatureEditionMapper.isRAMOnly()){
				for(int i=0;i<accountOperation.size();i++){
					// An entry qualifies if it contains searchValue ignoring case, or if
					// searchValue is empty, which lists every entry. searchValue must be non-null,
					// since toLowerCase() is called on it before the empty check.
					if(accountOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
						replacedOperationType=accountOperation.get(i).toString();
						startIndex = 0;
						// The empty-string guard is required. indexOf("", startIndex) always finds
						// a match at startIndex, so without the guard this loop would never end.
						// With an empty search the entry is listed unchanged.
						while(!"".equals(searchValue) && replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
						{
							index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
							// The matched text is cut from the working string rather than its
							// lowercased copy, so the highlight keeps the entry's original letter
							// case.
							subString=replacedOperationType.substring(index,index +searchValue.length());
							subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
							// The entry is rebuilt as the text before the match, the wrapped
							// match, and the text after it.
							replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
							// Resuming the search after the inserted markup keeps later matches
							// from hitting text inside the span tag, and it guarantees the loop
							// advances. Example: in "Add Account" with search "acc", index is 4.
							// The wrapped piece is 30 chars of opening tag, plus "Acc", plus 7
							// chars of closing tag, 40 in all, so the next search starts at 44.
							startIndex=index+subString.length();
						}
						localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
						count++;
					}
				}
				// The header and its list are emitted even when no entry matched, so a category
				// with no hits still shows its header, with a count of 0 during a search.
				result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Account_Operations");
				// The match count appears only for a non-empty search. It counts matching entries,
				// not occurrences. Two entries containing "pass", one of them twice, give a count
				// of 2.
				if(!"".equals(searchValue)){
					result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
				}
				result+="</span></span><ul class=\"operationType_ul\">";
				result+=localResult;
				result+="</ul>"; 
				// localResult and count are reset after each category. Skipping the reset would
				// carry this category's items and count into the next header.
				localResult="";
				count=0;
				for(int i=0;i<resourceOperation.size();i++){
					if(resourceOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
						replacedOperationType=resourceOperation.get(i).toString();
						startIndex = 0;
						while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
						{
							index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
							subString=replacedOperationType.substring(index,index +searchValue.length());
							subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
							replacedOperationType=replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
							startIndex=index+subString.length();
						}
						localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
						count++;
					}
				}
				// Same header, optional count and list layout as the account category.
				result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Resource_Operations");
				if(!"".equals(searchValue)){
					result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
				}
				result+="</span></span><ul class=\"operationType_ul\">";
				result+=localResult;
				result+="</ul>"; 
				localResult="";
				count=0;
				for(int i=0;i<resGrpOperation.size();i++){
					if(resGrpOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
						replacedOperationType=resGrpOperation.get(i).toString();
						startIndex = 0;
						while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
						{
							index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
							subString=replacedOperationType.substring(index,index +searchValue.length());
							subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
							replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
							startIndex=index+subString.length();
						}
						localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
						count++;
					}
				}
				result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Resource_Group_Operations");
				if(!"".equals(searchValue)){
					result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
				} 				result+="</span></span><ul class=\"operationType_ul\">";
				result+=localResult;
				result+="</ul>"; 
				localResult="";
				count=0;
			}
			else{
			    // Connection categories use the same match-and-highlight steps as the resource
			    // categories.
			    for(int i=0;i<connectionOperation.size();i++){
					if(connectionOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
						replacedOperationType=connectionOperation.get(i).toString();
						startIndex = 0;
						while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
						{
							index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
							subString=replacedOperationType.substring(index,index +searchValue.length());
							subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
							replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
							startIndex=index+subString.length();
						}
						localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
						count++;
					}
				}
				result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Connection_Operations");
				if(!"".equals(searchValue)){
					result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
				}
				result+="</span></span><ul class=\"operationType_ul\">";
				result+=localResult;
				result+="</ul>"; 
				localResult="";
				count=0;
				for(int i=0;i<connGrpOperation.size();i++){
					if(connGrpOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
						replacedOperationType=connGrpOperation.get(i).toString();
						startIndex = 0;
						while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
						{
							index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
							subString=replacedOperationType.substring(index,index +searchValue.length());
							subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
							replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
							startIndex=index+subString.length();
						}
						localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
						count++;
					}
				}
				result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.ConnGroup_Operations");
				if(!"".equals(searchValue)){
					result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
				}
				result+="</span></span><ul class=\"operationType_ul\">";
				result+=localResult;
				result+="</ul>"; 
				localResult="";
				count=0;
		    }
			// Password, then Session, then General are rendered for both editions, after the
			// edition-specific categories. Output order follows these blocks, not the order the
			// maps were fetched.
			for(int i=0;i<passwordOperation.size();i++){
				if(passwordOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0|| "".equals(searchValue)){
					replacedOperationType=passwordOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) && replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Password_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			} 			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
			// Session entries are matched and highlighted the same way as the other categories.
			for(int i=0;i<sessionOperation.size();i++){
				if(sessionOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0|| "".equals(searchValue)){
					replacedOperationType=sessionOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Session_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
 			for(int i=0;i<generalOperation.size();i++){
				if(generalOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0|| "".equals(searchValue)){
					replacedOperationType=generalOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) && replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.General_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
    	}
    	else if(("UserAudit").equals(type)){
    		// User audit categories render in the order user group, user, general, organization.
    		HashMap <String,String> userGrpOperationMap=getAuditOperationType("UserAudit","UserGroup",userName);
    		HashMap <String,String> userOperationMap=getAuditOperationType("UserAudit","User",userName);
    		HashMap <String,String> generalOperationMap=getAuditOperationType("UserAudit","General",userName);
    		HashMap <String,String> orgOperationMap=getAuditOperationType("UserAudit","Organization",userName);
	    	ArrayList <String> userGrpOperation = new ArrayList(userGrpOperationMap.values());
			ArrayList <String> userOperation = new ArrayList(userOperationMap.values());
			ArrayList <String> generalOperation = new ArrayList(generalOperationMap.values());
			ArrayList <String> orgOperation = new ArrayList(orgOperationMap.values());
			// Each user audit category repeats the filter, highlight, header and reset sequence
			// used for resource audits.
			for(int i=0;i<userGrpOperation.size();i++){
				if(userGrpOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=userGrpOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.useraudit.UserAuditConf.User_Group_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
			for(int i=0;i<userOperation.size();i++){
				if(userOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=userOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.useraudit.UserAuditConf.User_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
			for(int i=0;i<generalOperation.size();i++){
				if(generalOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=generalOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.General_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
			for(int i=0;i<orgOperation.size();i++){
				if(orgOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=orgOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.useraudit.UserAuditConf.Organization_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
    	}

    	else if(("CiemAudit").equals(type)){
			// CIEM audit has two categories, account and remediation, rendered in that order.
			HashMap <String,String> accountOperationMap=getAuditOperationType("CiemAudit","Account",userName);
			HashMap <String,String> remediationOperationMap=getAuditOperationType("CiemAudit","remediation",userName);
			ArrayList <String> accountOperation = new ArrayList(accountOperationMap.values());
			ArrayList <String> remediationOperation = new ArrayList(remediationOperationMap.values());

			for(int i=0;i<accountOperation.size();i++){
				if(accountOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=accountOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("ciem.audit.account_category");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>";
			localResult="";
			count=0;

			// Remediation entries use the same filter and highlight steps as the account category
			// above.
			for(int i=0;i<remediationOperation.size();i++){
				if(remediationOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=remediationOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}	
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("ciem.audit.remediation_category");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>";
			localResult="";
			count=0;
		}
    	else{
    		// Other audit types get a single flat list from getLocalizedOperationType, with no
    		// category headers and no match counts.
    		ArrayList <String> operationType= getLocalizedOperationType(type,userName);
    		result+="<ul class=\"operationType_ul\">";
			for(int i=0;i<operationType.size();i++){
				if(operationType.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=operationType.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					result+="<span class=\"icon-arrowlist list-bullet\"></span><li>"+replacedOperationType+"</li>";
				}
			}
			result+="</ul>";
    	}
    	// For every type the result holds at least list markup, even when nothing matched.
    	return result;
    }

    /**
     * Builds the HTML mail body for a resource audit event. It is a localized heading followed by
     * a one-row table, with optional User Name and Organization Name columns.
     */
    public static String getResourceAuditMailMessage(String resName, String accountName, String operatedName, String ipAddress, String operatedTime, String operationType, String reason, String userName) throws Exception {
        String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_event_was_recorded_0_resourceaudit");
        // Every value is escaped before it is put into the mail HTML. A null value stays null and
        // is rendered as the text "null".
        resName = escapeHtml(resName);
        accountName = escapeHtml(accountName);
        operatedName = escapeHtml(operatedName);
        ipAddress = escapeHtml(ipAddress);
        operatedTime = escapeHtml(operatedTime);
        operationType = escapeHtml(operationType);
        reason = escapeHtml(reason);
        userName = escapeHtml(userName);
        String resourceDisplayName = resName;
        // resourceDisplayName holds the data cells joined by closing and opening td tags. The
        // first cell's opening td is appended to message by the branches below. The cells must
        // stay in the same order as the header columns.
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
        resourceDisplayName = resourceDisplayName + accountName;
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
        resourceDisplayName = resourceDisplayName + operatedName;
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
        resourceDisplayName = resourceDisplayName + ipAddress;
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >";
        resourceDisplayName = resourceDisplayName + operatedTime;
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
        resourceDisplayName = resourceDisplayName + operationType;
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
        resourceDisplayName = resourceDisplayName + reason;
        // The User Name column appears only when userName is neither null nor "N/A". The same test
        // guards the header cell in every branch below, so header and data row keep the same
        // column count.
        if(userName != null && !"N/A".equals(userName)){
        	resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
            resourceDisplayName = resourceDisplayName + userName;
        }
        
        if (MSPUtil.isMSPEnabled) {
            String mspOrgId = MSPUtil.getOrgIdFromThreadLocal();
            String orgName = escapeHtml(OrganizationUtil.getOrgDisplayName(mspOrgId));
            // The Organization Name column is added only when the escaped display name is not
            // blank. Escaping never turns a blank name into a non-blank one, so this test matches
            // the raw value.
            if ((orgName != null) && (!orgName.trim().isEmpty())) {
                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">" + "<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Account Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>";
						if(userName != null && !"N/A".equals(userName)){
							message +="<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td>";
						}
                message+="<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization Name</td></tr>"
                        + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                        + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>";
                // The organization cell goes after the optional user cell. This matches the
                // header, where Organization Name is the last column.
                resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
                resourceDisplayName = resourceDisplayName + orgName;
            } else {
                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">" + "<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Account Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>";
                if(userName != null && !"N/A".equals(userName)){
					message +="<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td>";
				}
                message+="</tr>"
                        + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                        + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>";
            }
        } else {
            message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">" + "<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Account Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>";
            if(userName != null && !"N/A".equals(userName)){
				message +="<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td>";
			}
            message+="</tr>"
                    + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                    + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>";
        }
        // Closes the last data cell, the row and the table that were opened in message.
        resourceDisplayName = resourceDisplayName + "</td></tr></table>";
        message = message + resourceDisplayName;
        return message;
    }

    /**
     * Builds the HTML mail body for a user audit event. In MSP mode it adds an Organization Name
     * column, but only when the organization has a non-blank display name.
     */
    public static String getUserAuditMailMessage(String userName, String operatedName, String ipAddress, String operatedTime, String operationType, String reason) throws Exception {
        String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_event_was_recorded_0_useraudit");
        userName = escapeHtml(userName);
        operatedName = escapeHtml(operatedName);
        ipAddress = escapeHtml(ipAddress);
        operatedTime = escapeHtml(operatedTime);
        operationType = escapeHtml(operationType);
        reason = escapeHtml(reason);
        if (!MSPUtil.isMSPEnabled) {
            message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>"
                    + "</tr>"
                    + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                    + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + userName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operatedName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + ipAddress + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + operatedTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operationType + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + reason + "</td>"
                    + "</tr></table>";
        } else {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            String orgName = escapeHtml(OrganizationUtil.getOrgDisplayName(orgId));
            if ((orgName != null) && (!orgName.trim().isEmpty())) {
                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization Name</td>"
                        + "</tr>"
                        + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                        + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + userName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operatedName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + ipAddress + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + operatedTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operationType + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + reason + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + orgName + "</tr></table>";
            } else {
                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>"
                        + "</tr>"
                        + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                        + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + userName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operatedName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + ipAddress + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + operatedTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operationType + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + reason + "</td>"
                        + "</tr></table>";
            }
        }
        return message;
    }
    
    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". A null
     * input gives null, and an empty input gives an empty string.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // The initial capacity is the input length. The builder grows when entities make the
        // output longer.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Runs the recorded-session purge once per organization, each time with the same schedule
     * instance ID.
     */
    public static void purgeRecordedSessionsAuditForAllOrgs(final Long instanceId) throws Exception {
        OrganizationUtil.doThisForAllOrg(org -> {
                    recordedSessionsAuditPurge(instanceId);
                    return null;
                }
        );
    }

    /**
     * Purges the stored media of recorded sessions whose audit entry falls outside the configured
     * retention. The CONTENT column is cleared and the media file on disk is deleted.
     */
    private static void recordedSessionsAuditPurge(final Long instanceId) throws Exception {
        log.log(Level.FINEST, "Purge Recorded Sessions task Start");
        try {
            Long taskAuditId = 0L;

            String noOfDays = getAuditPurgeDateFormat("RecordedSessionsAudit", true);
            // A null, blank or "-1" retention setting disables the purge, and nothing is audited.
            if ((noOfDays != null) && (!"".equals(noOfDays.trim())) && (!("-1".equals(noOfDays)))) {
                String auditPurgeKey = "Recorded_Sessions_Audit_Purge";
                String createdBy = getAuditScheduleCreatedBy(auditPurgeKey);

                final Long orgIdFromInstanceId = MSPUtil.getOrgIdForGivenId(instanceId);
                // The thread-local organization ID must be a numeric string, or Long.valueOf
                // throws.
                final Long orgIdFromThreadLocal = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                // The task is audited only for the organization that owns the schedule instance
                if (orgIdFromThreadLocal.equals(orgIdFromInstanceId)) {
                    taskAuditId = taskAudit_Start(I18NUserUtil.getMsg("java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule"), createdBy, AuditConstants.recordedSessionsAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule"));
                }

                Long currentTime = System.currentTimeMillis();
                new Timestamp(currentTime);
                // Any value other than the disabled markers must be an integer. Otherwise
                // NumberFormatException escapes, because only DataAccessException is caught below.
                int days = Integer.parseInt(noOfDays);
                // The retention period in days is turned into milliseconds and subtracted from
                // now. For example, 30 days gives 30 * 86400000 = 2592000000 ms. The
                // multiplication is done in long arithmetic, so large day counts do not overflow
                // int.
                Long purgePeriod = System.currentTimeMillis() - (new Long("86400000") * days);
                String recSessTableName = MSPUtil.getRecordedSessionTableName();
                String auditTableName = MSPUtil.getAuditTableName();
                SelectQuery queryImpl = new SelectQueryImpl(new Table(auditTableName));
                Column column = new Column(auditTableName, "AUDITID");
                queryImpl.addSelectColumn(column);
                Join join = new Join(auditTableName, recSessTableName, new String[]{"AUDITID"}, new String[]{"AUDITID"}, 2);
                queryImpl.addJoin(join);

                queryImpl.addSelectColumn(new Column(recSessTableName, "*"));
                Criteria cr = new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), new Timestamp(purgePeriod), 7);
                queryImpl.setCriteria(cr);

                // Each result pairs an audit entry with its recorded-session row. Only the
                // recorded-session rows are changed below.
                DataObject dObj = PersistenceHandler.persistence.get(queryImpl);

                if (!dObj.isEmpty()) {
                    Iterator row = dObj.getRows(recSessTableName);
                    while (row.hasNext()) {
                        Row rw = (Row) row.next();
                        // The stored content is dropped from the row. The change is persisted only
                        // by the batch update after the loop.
                        rw.set("CONTENT", null);
                        String auditId = rw.get("AUDITID").toString();
                        String type = rw.get("TYPE").toString();
                        log.log(Level.FINEST, "AuditId to be purged : {0}", new Object[]{auditId});
                        String fileName = PMPUtils.constructFileName(type, auditId, true);
                        File checkFile = new File(fileName);
                        // The file name is resolved in three forms, tried in order: the plain
                        // name, the name with details, then the name with the organization ID. The
                        // last form is used even if that file does not exist either; the exists
                        // check below then skips deletion.
                        if (!checkFile.exists()) {
                            fileName = PMPUtils.constructFileNameWithDetails(type, String.valueOf(auditId), true, false);
                        }
                        if (!new File(fileName).exists()) {
                            log.log(Level.FINEST, "File {0} is not found. Reconstructing with org ID...", new Object[]{fileName});
                            fileName = PMPUtils.constructFileNameWithOrgIDWithDetails(type, String.valueOf(auditId), true, false, PMPThreadLocal.getOrganization());
                        }
                        log.log(Level.FINEST, "File to be purged : {0}", new Object[]{fileName});
                        if (fileName != null) {
                            File f = new File(fileName);
                            if (f.exists()) {
                                String parentDirectory = PMPUtils.getRecordingFolder(false);
                                // Before anything is deleted, the resolved path must lie inside
                                // the recording folder. A name built from stored TYPE and AUDITID
                                // values could otherwise point at any file on disk.
                                boolean isFileAccessAllowed = PMPCodeViolationCheck.isFileAccessAllowed(parentDirectory, fileName, false);
                                if (!isFileAccessAllowed) {
                                    String userName = PasstrixliteUtil.getLoginName();
                                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+fileName) ;
                                    // Throwing here ends the whole purge for this organization.
                                    // Rows already changed in dObj are never written, because the
                                    // single update below is not reached, and the started task
                                    // audit is never finished. Files already deleted in earlier
                                    // passes of the loop stay deleted.
                                    throw new Exception("Tried to access unauthorized files while deleting recorded session media "+fileName);
                                }
                                boolean isDeleted = f.delete();
                                if (!isDeleted) {
                                    log.log(Level.FINEST, "File purge failed. Filename : {0}", new Object[]{fileName});
                                    // If a delete fails, it is retried at JVM exit, and the purge
                                    // carries on with the next row.
                                    f.deleteOnExit();
                                }
                            }
                        }
                        // The row is updated whether or not a media file was found or deleted, so
                        // CONTENT is cleared even for sessions whose file is already gone.
                        dObj.updateRow(rw);
                    }
                    // All cleared rows are written in one update after the loop. A failure part
                    // way through therefore persists none of them.
                    PersistenceHandler.update(dObj);
                }

                if (orgIdFromThreadLocal.equals(orgIdFromInstanceId)) {
                    // A taskAuditId of 0 means no task audit was started for this organization, so
                    // there is nothing to finish.
                    if (taskAuditId != 0L) {
                        taskAudit_Finish(taskAuditId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), I18NUserUtil.getMsg("java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule"), AuditConstants.recordedSessionsAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule"));
                    }
                }
            }
        } catch (DataAccessException e) {
            log.log(Level.INFO, e.getMessage());
        }
    }

    /**
     * Each purge runs once per organization. The purge reads the organization from the
     * thread-local, not from the lambda argument, so the lambda ignores i.
     */
    public static void purgeResourceAuditForAllOrgs() throws Exception {
        OrganizationUtil.doThisForAllOrg(
                (i) -> {
                    resourceAuditPurge();
                    return null;
                }
        );
    }

    public static void purgeUserAuditForAllOrgs() throws Exception {
        OrganizationUtil.doThisForAllOrg(
                (i) -> {
                    userAuditPurge();
                    return null;
                }
        );
    }

    public static void purgeTaskAuditForAllOrgs() throws Exception {
        OrganizationUtil.doThisForAllOrg(
                (i) -> {
                    taskAuditPurge();
                    return null;
                }
        );
    }

    /**
     * Deletes resource audit rows, SSH messages and join-session records older than the configured
     * number of days. The run is wrapped in a task audit start and finish under the key
     * Resource_Audit_Purge.
     */
    private static void resourceAuditPurge() throws Exception
    {
        String noOfDays = getAuditPurgeDateFormat("ResourceAudit", true);
        // A null, blank or "-1" retention value turns purging off. The method then returns before
        // any task audit is started, so a skipped run leaves no record.
        if(noOfDays == null || "".equals(noOfDays.trim()) || "-1".equals(noOfDays)) {
            return;
        }
        String auditPurgeKey = "Resource_Audit_Purge";
        Long currentTime = System.currentTimeMillis();
        Timestamp currentTimeStamp = new Timestamp(currentTime);
        String createdBy = getAuditScheduleCreatedBy(auditPurgeKey);
        // The task audit is started before the retention value is parsed. A non-numeric value
        // makes parseInt throw below, after this start and before taskAudit_Finish.
        Long taskAuditId = taskAudit_Start(auditPurgeKey, createdBy, AuditConstants.resourceAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Resource_Audit_Purge_Schedule"));

        int days = Integer.parseInt(noOfDays);
        // Long times int gives a long, so large day counts do not overflow int. For example, 30
        // days is 30 * 86,400,000 = 2,592,000,000 ms subtracted from now.
        Long purgePeriod = System.currentTimeMillis() - (new Long("86400000") * days);
        // This subquery yields the CONF_ID of every resource-audit operation type whose PURGEAUDIT
        // flag is true. Only those operation types are deleted; other types are kept whatever
        // their age.
        SelectQuery querySelectPurgeOpTypes = new SelectQueryImpl(Table.getTable("Ptrx_AuditConfiguration"));
        querySelectPurgeOpTypes.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"));
        querySelectPurgeOpTypes.setCriteria(
                new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "AUDIT_TYPE"), AuditConstants.AuditType.ResourceAudit.value, 0,false).
                        and(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "PURGEAUDIT"), true, 0)));
        {
            Criteria cr = null;
            String auditTableName = MSPUtil.getAuditTableName();
            cr = new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), new Timestamp(purgePeriod), 7);
            // Resource audit rows are the ones stored with USERNAME "N/A". This keeps user audit
            // rows in the shared table out of this purge.
            cr = cr.and(new Criteria(Column.getColumn(auditTableName, "USERNAME"), "N/A", 0));
            cr = cr.and(new Criteria(Column.getColumn(auditTableName, "OPERATIONTYPE"), new DerivedColumn("CONF_ID", querySelectPurgeOpTypes), 8));
            DataAccess.delete(cr);
        }
        {
            Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
            Criteria cr = null;
            // SSH messages and join-session records use the same cutoff but are limited to the
            // current thread's organization.
            cr = new Criteria(new Column("Ptrx_SshMessage", "TIME"), new Timestamp(purgePeriod), 7);
            cr = cr.and(new Criteria(new Column("Ptrx_SshMessage", "ORGANIZATIONID"),orgId,0));
            DataAccess.delete(cr);
            cr = new Criteria(new Column("Ptrx_JoinSessionInfo", "TIME"), new Timestamp(purgePeriod), 7);
            cr = cr.and(new Criteria(new Column("Ptrx_JoinSessionInfo", "ORGANIZATIONID"),orgId,0));
            DataAccess.delete(cr);
            cr = new Criteria(new Column("Ptrx_AccountActivities", "ACCESSEDTIME"), purgePeriod, 7);
            DataAccess.delete(cr);
        }
        taskAudit_Finish(taskAuditId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"),auditPurgeKey,
                AuditConstants.resourceAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Resource_Audit_Purge_Schedule"));

    }

    /**
     * This is the user-audit counterpart of resourceAuditPurge. It has the same retention rules
     * and is recorded under the key User_Audit_Purge.
     */
    private static void userAuditPurge() throws Exception {
        String noOfDays = getAuditPurgeDateFormat("UserAudit", true);
        if(noOfDays == null || "".equals(noOfDays.trim()) || "-1".equals(noOfDays)) {
            return;
        }
        String auditPurgeKey = "User_Audit_Purge";
        Long currentTime = System.currentTimeMillis();
        Timestamp currentTimeStamp = new Timestamp(currentTime);
        String createdBy = getAuditScheduleCreatedBy(auditPurgeKey);
        Long taskAuditId = taskAudit_Start(auditPurgeKey, createdBy, AuditConstants.userAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.User_Audit_Purge_Schedule"));
        int days = Integer.parseInt(noOfDays);
        Long purgePeriod = System.currentTimeMillis() - (new Long("86400000") * days);
        SelectQuery querySelectPurgeOpTypes = new SelectQueryImpl(Table.getTable("Ptrx_AuditConfiguration"));
        querySelectPurgeOpTypes.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"));
        querySelectPurgeOpTypes.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "AUDIT_TYPE"), AuditConstants.AuditType.UserAudit.value, 0,false).
                        and(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "PURGEAUDIT"), true, 0)));
        {
            Criteria cr = null;
            String auditTableName = MSPUtil.getAuditTableName();
            cr = new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), new Timestamp(purgePeriod), 7);
            // User audit rows are the ones stored with RESOURCENAME "N/A". This is the mirror of
            // the resource purge filter, so the two purges never delete each other's rows.
            cr = cr.and(new Criteria(new Column(auditTableName, "RESOURCENAME"), "N/A", 0));
            cr = cr.and(new Criteria(Column.getColumn(auditTableName, "OPERATIONTYPE"), new DerivedColumn("CONF_ID", querySelectPurgeOpTypes), 8));
            DataAccess.delete(cr);
        }
        taskAudit_Finish(taskAuditId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), auditPurgeKey,AuditConstants.userAuditPurgeSchedule,I18NUserUtil.getMsg("java.AuditUtils.User_Audit_Purge_Schedule"));
    }

    /**
     * Builds an HTML table of resource audit events between midnight yesterday and midnight today.
     * Only operation types with notification enabled for ResourceAudit are included. Returns null
     * when no event qualifies, so callers must handle null.
     */
    public static String resourceAuditDigest() throws Exception
    {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar newsCal2WeeksAgo = (Calendar)(now.clone());
        // Field 6 is Calendar.DAY_OF_YEAR, so the start is one calendar day back. Both ends are
        // then truncated to 00:00:00.
        newsCal2WeeksAgo.add(6, -1);
        String stDate = formatter.format(newsCal2WeeksAgo.getTime());
        String enDate = formatter.format(now.getTime());
        stDate = stDate+" 00:00:00";
        enDate = enDate+" 00:00:00";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = dateFormat.parse(stDate);
        Date endDate = dateFormat.parse( enDate);
        Date[] datArr = new Date[2];
        datArr[0] = startDate;
        datArr[1] = endDate;
        {
            Criteria cr = null;
            String auditTableName = MSPUtil.getAuditTableName();
            cr = new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), datArr, 14);
            cr = cr.and(new Criteria(new Column(auditTableName, "USERNAME"), "N/A", 0));
            DataObject dataObj = PersistenceHandler.getObjects(auditTableName, cr);
            Iterator it = dataObj.getRows(auditTableName);
            ArrayList<String> resourceName = new ArrayList<>();
            ArrayList<String> accountName = new ArrayList<>();
            ArrayList<String> operatedBy = new ArrayList<>();
            ArrayList<String> ipAddress = new ArrayList<>();
            ArrayList<String> timeStamp = new ArrayList<>();
            ArrayList<String> operType = new ArrayList<>();
            ArrayList<String> reason = new ArrayList<>();

            Row rw = null;
            String operationType = null;
            String auditReason = null;
            // The operation type id is mapped to its name here, and the name is what
            // getAuditStatus is checked against.
            Map<Long, String> operationTypes = getAuditOperationTypes();
            while(it.hasNext())
            {
                rw = (Row)it.next();
                operationType = operationTypes.get(rw.get("OPERATIONTYPE"));
                boolean isNotifyAllowed =getAuditStatus(operationType,"ResourceAudit",true);
                // All seven lists are filled in the same branch, so index i refers to the same
                // audit row in every list.
                if(isNotifyAllowed){
                    resourceName.add((String)rw.get("RESOURCENAME"));
                    accountName.add((String)rw.get("LOGINNAME"));
                    operatedBy.add((String)rw.get("OPERATEDBY"));
                    ipAddress.add((String)rw.get("IPADDRESS"));
                    timeStamp.add(rw.get("LASTACCESSEDTIME").toString());
                    operType.add(operationType);
                    auditReason = (String)rw.get("REASON");
                    // A reason that MSPUtil.isValid rejects is shown as the localized "N/A" text.
                    auditReason = !MSPUtil.isValid(auditReason) ? I18NUserUtil.getMsg("java.AddAccountAction.NA") : auditReason;
                    reason.add(auditReason);
                }
            }

            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            String orgName = OrganizationUtil.getOrgDisplayName(orgId);
            // The organization column appears only in MSP mode with a non-blank display name. The
            // header cell and each row cell use this same flag, so the column counts stay equal.
            boolean addOrgInfo = MSPUtil.isMSPEnabled && orgName!=null && !orgName.trim().isEmpty();

            String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_events_were_recorded_resource_audit");
            message = message + "<table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"
                    + "<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Resource Name</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Account Name</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>"
                    +(addOrgInfo ? "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization name</td>":"")
                    +"</tr>";
            if ((resourceName != null) && (resourceName.size() > 0))
            {
                String innerRows = "";
                for (int i = 0; i < resourceName.size(); i++)
                {
                    // Every cell value goes through encodeHtml, because audit fields can contain
                    // markup characters.
                    innerRows = innerRows+"<tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>"+ encodeHtml(resourceName.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+ encodeHtml(accountName.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(operatedBy.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(ipAddress.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >"+encodeHtml(timeStamp.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(operType.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(reason.get(i))
                            +(addOrgInfo ? "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(orgName) : "")
                            +"</td></tr>";
                }
                message = message + innerRows+"</table>";
            }
            else
            {
                // Null here means there is nothing to report, as opposed to an empty table.
                return null;
            }
            return message;
        }
    }

    /**
     * Builds the user audit digest. It covers the same one-day window and returns null when no
     * UserAudit event has notification enabled.
     */
    public static String userAuditDigest() throws Exception
    {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar newsCal2WeeksAgo = (Calendar)(now.clone());
        newsCal2WeeksAgo.add(6, -1);
        String stDate = formatter.format(newsCal2WeeksAgo.getTime());
        String enDate = formatter.format(now.getTime());
        stDate = stDate+" 00:00:00";
        enDate = enDate+" 00:00:00";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = dateFormat.parse(stDate);
        Date endDate = dateFormat.parse( enDate);
        Date[] datArr = new Date[2];
        datArr[0] = startDate;
        datArr[1] = endDate;
        {
            Criteria cr = null;
            String auditTableName = MSPUtil.getAuditTableName();
            cr = new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), datArr, 14);
            cr = cr.and(new Criteria(new Column(auditTableName, "RESOURCENAME"), "N/A", 0));
            DataObject dataObj = PersistenceHandler.getObjects(auditTableName, cr);
            Iterator it = dataObj.getRows(auditTableName);
            ArrayList<String> userName = new ArrayList<>();
            ArrayList<String> operatedBy = new ArrayList<>();
            ArrayList<String> ipAddress = new ArrayList<>();
            ArrayList<String> timeStamp = new ArrayList<>();
            ArrayList<String> operType = new ArrayList<>();
            ArrayList<String> reason = new ArrayList<>();

            Row rw = null;
            String operationType = null;
            String auditReason = null;
            Map<Long, String> operationTypes = getAuditOperationTypes();
            while(it.hasNext())
            {
                rw = (Row)it.next();
                operationType = operationTypes.get(rw.get("OPERATIONTYPE"));
                boolean isNotifyAllowed =getAuditStatus(operationType, "UserAudit", true);
                if(isNotifyAllowed){
                    userName.add((String)rw.get("NAME"));
                    operatedBy.add((String)rw.get("OPERATEDBY"));
                    ipAddress.add((String)rw.get("IPADDRESS"));
                    timeStamp.add(rw.get("LASTACCESSEDTIME").toString());
                    operType.add(operationType);
                    auditReason = (String)rw.get("REASON");
                    // Only a null reason is replaced with "N/A" here. A blank reason is shown as
                    // it is, unlike in the resource digest.
                    auditReason = auditReason == null ? I18NUserUtil.getMsg("java.AddAccountAction.NA") : auditReason;
                    reason.add(auditReason);
                }
            }
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            String orgName = OrganizationUtil.getOrgDisplayName(orgId);
            boolean addOrgInfo = MSPUtil.isMSPEnabled && orgName!=null && !orgName.trim().isEmpty();
            String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_events_were_recorded");
            message = message + "<table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"
                    + "<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operated By</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>"
                    +(addOrgInfo ? "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization name</td>":"")
                    +"</tr>";
            if ((userName != null) && (userName.size() > 0))
            {
                String innerRows ="";
                for (int i = 0; i < userName.size(); i++)
                {
                    innerRows = innerRows+"<tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>"+ encodeHtml(userName.get(i))+"</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(operatedBy.get(i))+"</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(ipAddress.get(i))+"</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >"+encodeHtml(timeStamp.get(i))+"</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+ encodeHtml(operType.get(i))+"</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(reason.get(i))
                            +(addOrgInfo ? "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(orgName) : "")
                            +"</td></tr>";
                }
                message = message + innerRows+"</table>";
            }
            else
            {
                return null;
            }
            return message;
        }
    }

    /**
     * Any type other than UserAudit, TaskAudit or KeysAudit, including null, writes the resource
     * audit key.
     */
    public static void setAuditNotify(String auditType,String value) throws Exception
    {
        String audit = "RESOURCE_AUDIT_NOTIFY";
        if(auditType != null && "UserAudit".equals(auditType) ){
            audit = "USER_AUDIT_NOTIFY";
        } else if (auditType != null && "TaskAudit".equals(auditType)) {
            audit = "TASK_AUDIT_NOTIFY";
        } else if(auditType != null && "KeysAudit".equals(auditType)) {
            audit = "Keys_Audit_Notify";
        }
        if(MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId=Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            // Organization 1 keeps the plain key; other organizations get an id suffix
            if(orgId.longValue() != 1L){
                audit=audit+"_"+orgId;
            }
        }
        // This is an update only. If no Ptrx_Configuration row has this key, nothing is written.
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, audit, 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", value);
        PersistenceHandler.persistence.update(query);
    }

    /**
     * Reads the notify setting for the given audit type. Any unmatched type, including null, reads
     * the resource audit key.
     */
    public static String getAuditNotify(String auditType) throws Exception
    {
        String audit = "RESOURCE_AUDIT_NOTIFY";
        if(auditType != null && "UserAudit".equals(auditType) ){
            audit = "USER_AUDIT_NOTIFY";
        } else if (auditType != null && "TaskAudit".equals(auditType)) {
            audit = "TASK_AUDIT_NOTIFY";
        } else if(auditType != null && "KeysAudit".equals(auditType)){
            audit = "Keys_Audit_Notify";
        } else if(auditType != null && "CiemAudit".equals(auditType)){
            audit = "CIEM_AUDIT_NOTIFY";
        }
        // On read, the suffix is added whenever the thread's organization is not the MSP
        // organization. The key must match the one setAuditNotify updated for the setting to be
        // found.
        if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
            String orgId=MSPUtil.getOrgIdFromThreadLocal();
            audit=audit+"_"+orgId;
        }
        String purgeValue = null;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, audit, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        purgeValue = (String)dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null);
        return purgeValue;
    }

    /**
     * Escapes the five HTML-special characters in one pass, so an ampersand produced by an earlier
     * replacement is not escaped again. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String encodeHtml(String value)
    {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void setAuditDigest(String auditType, String value) throws Exception {
        String audit = "RESOURCE_AUDIT_DIGEST";

        // Keys map as UserAudit -> USER_AUDIT_DIGEST and TaskAudit -> TASK_AUDIT_DIGEST; any other
        // value, including null, uses RESOURCE_AUDIT_DIGEST.
        if (auditType != null && "UserAudit".equals(auditType)) {
            audit = "USER_AUDIT_DIGEST";
        } else if (auditType != null && "TaskAudit".equals(auditType)) {
            audit = "TASK_AUDIT_DIGEST";
        }

        // In MSP mode outside the MSP org, each org has its own key: orgId "12" turns
        // TASK_AUDIT_DIGEST into TASK_AUDIT_DIGEST_12. getAuditDigest builds the key the same way,
        // so both must change together.
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            audit = audit + "_" + orgId;
        }

        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");

        // 0 = equal comparison
        Criteria crit = new Criteria(column, audit, 0);

        query.setCriteria(crit);

        // This is an update only: if no row has this key, nothing is written.
        query.setUpdateColumn("CONFVALUE", value);

        PersistenceHandler.persistence.update(query);
    }

    /**
     * Returns the stored CONFVALUE for the audit type's digest key in the current org.
     */
    public static String getAuditDigest(String auditType) throws Exception {
        String audit = "RESOURCE_AUDIT_DIGEST";
        // Same key rules as setAuditDigest, with CiemAudit -> CIEM_AUDIT_DIGEST as well.
        if (auditType != null && "UserAudit".equals(auditType)) {
            audit = "USER_AUDIT_DIGEST";
        } else if (auditType != null && "TaskAudit".equals(auditType)) {
            audit = "TASK_AUDIT_DIGEST";
        } else if (auditType != null && "CiemAudit".equals(auditType)) {
            audit = "CIEM_AUDIT_DIGEST";
        }

        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            audit = audit + "_" + orgId;
        }

        String PURGE_VALUE = null;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, audit, 0);

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        PURGE_VALUE = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);

        return PURGE_VALUE;
    }

    /**
     * Deletes task audit entries older than the configured number of days and records the purge
     * run as a task audit of its own.
     */
    private static void taskAuditPurge() throws Exception {

        String noOfDays = getAuditPurgeDateFormat("TaskAudit", true);

        // Blank, null or "-1" means purging is switched off; any other value must parse as an int
        // or parseInt throws.
        if (noOfDays != null && !"".equals(noOfDays.trim()) && !"-1".equals(noOfDays)) {
            String auditPurgeKey = "Task_Audit_Purge";
            String createdBy = getAuditScheduleCreatedBy(auditPurgeKey);
            Long currentTime = System.currentTimeMillis();
            Timestamp auditTime = new Timestamp(currentTime);
            // The audit entry is opened before the day count is parsed and the rows are deleted,
            // so any exception from here on propagates without reaching taskAudit_Finish.
            Long taskAuditId = AuditUtils.taskAudit_Start(auditPurgeKey, createdBy, AuditConstants.taskAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Task_Audit_Purge_Schedule"));
            int days = Integer.parseInt(noOfDays);
            Long PERIOD = 86400000L;
            // The cutoff is now minus whole days in milliseconds: 30 days gives 30 * 86400000 =
            // 2,592,000,000 ms before now.
            Long purgePeriod = System.currentTimeMillis() - (PERIOD * (long) days);

            SelectQuery querySelectPurgeOpTypes = new SelectQueryImpl(Table.getTable("Ptrx_AuditConfiguration"));
            querySelectPurgeOpTypes.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"));
            querySelectPurgeOpTypes.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "AUDIT_TYPE"), AuditConstants.AuditType.TaskAudit.value, 0, false).and(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "PURGEAUDIT"), true, 0)));

            Criteria cr = null;
            // 7 = less-than comparison: entries started before the purge period
            cr = new Criteria(new Column("Ptrx_TaskAudit", "SCHEDULE_START_TIME"), new Timestamp(purgePeriod), 7);

            DataAccess.delete(cr);

            taskAudit_Finish(taskAuditId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), auditPurgeKey, AuditConstants.taskAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Task_Audit_Purge_Schedule"));
        }
    }

    /**
     * Builds the HTML digest of yesterday's task audit entries, one table row per entry.
     */
    public static String taskAuditDigest() throws Exception {
        Calendar now = Calendar.getInstance();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar working = (Calendar) now.clone();


        // Formatting to a date and parsing it back truncates to midnight in the default time zone,
        // so a run at any time on day D covers D-1 00:00:00 to D 00:00:00.
        working.add(Calendar.DAY_OF_YEAR, -1);
        String stDate = formatter.format(working.getTime());
        String enDate = formatter.format(now.getTime());
        stDate += " 00:00:00";
        enDate += " 00:00:00";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        startDate = dateFormat.parse(stDate);
        endDate = dateFormat.parse(enDate);
        Date[] datArr = new Date[2];
        datArr[0] = startDate;
        datArr[1] = endDate;
        Criteria cr = null;
        // 14 = between comparison
        cr = new Criteria(new Column("Ptrx_TaskAudit", "SCHEDULE_START_TIME"), datArr, 14);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TaskAudit", cr);

        Iterator it = dataObj.getRows("Ptrx_TaskAudit");

        // These five lists are filled together and read by the same index below, so they must stay
        // the same length.
        ArrayList<String> schName = new ArrayList<>();
        ArrayList<String> schCreatedBy = new ArrayList<>();
        ArrayList<String> schStartTime = new ArrayList<>();
        ArrayList<String> schEndTime = new ArrayList<>();
        ArrayList<String> schStat = new ArrayList<>();

        while (it.hasNext()) {
            Row rw = (Row) it.next();
            String scheduleName = (String) rw.get("SCHEDULENAME");
            String taskName = (String) rw.get("TASKNAME");
            String operationType = getTaskAuditOperationType(scheduleName, taskName);
            // Only entries whose operation type has task audit notification turned on are listed.
            boolean isNotifyAllowed = getAuditStatus(operationType, "TaskAudit", true);
            if (isNotifyAllowed) {
                schName.add(taskName);
                schCreatedBy.add((String) rw.get("CREATEDBY"));
                // Both start and finish times must be non-null here, since toString is called on
                // each.
                schStartTime.add(rw.get("SCHEDULE_START_TIME").toString());
                schEndTime.add(rw.get("SCHEDULE_FINISH_TIME").toString());
                schStat.add((String) rw.get("STATUS"));
            }
        }

        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        String orgName = OrganizationUtil.getOrgDisplayName(orgId);
        // The organization column is added only when MSP is on and the org has a non-blank display
        // name; the header and every row use this same flag so the column counts match.
        boolean addOrgInfo = MSPUtil.isMSPEnabled && orgName != null && !orgName.trim().isEmpty();

        String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_events_were_recorded_0");
        // With the org column, the header's last cell closes the row itself; without it, only
        // "</tr>" is appended.
        message = message + "<table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Schedule Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Scheduled By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Started At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Finished At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Status</td>" + (addOrgInfo ? "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization Name</td></tr>" : "</tr>");

        if (schName != null && schName.size() > 0) {
            String innerRows = "";
            for (int i = 0; i < schName.size(); i++) {
                // In the org case the ternary closes the status cell and opens the org cell, and
                // the trailing "</td></tr>" closes whichever cell is last.
                innerRows = innerRows + "<tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + schName.get(i) + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + schCreatedBy.get(i) + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + schStartTime.get(i) + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + schEndTime.get(i) + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + schStat.get(i) + (addOrgInfo ? "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + orgName : "") + "</td></tr>";
            }
            message += innerRows + "</table>";
            return message;
        } else {
            return null;
        }
    }

    public static String getTaskAuditOperationType(String schName, String taskName) throws Exception {
        // Rules are tried in order and the first match wins, so a six-part name starting with
        // "Notification" counts as a notification schedule. "Group_a_b_c" has four parts and maps
        // to password reset; "x_y_ADGroupSync" maps to AD group sync. A null name throws here.
        String[] nameParts = schName.split("_");
        int count = nameParts.length;
        String firstStr = nameParts[0];
        String lastStr = nameParts[count - 1];
        String operationType = "";
        String[] reportNames = new String[]{"PASSDISTRIBUTION", "PASSCOMPLIANCE", "PASSEXPIRY", "PASSINTEGRITY", "PASSACTIVITY", "USERACCESS", "USERACTIVITY", "EXECUTIVEREPORT", "ACCOUNTACCESSCONTROLREPORT", "ACCESSCONTROLREPORT", "CR"};
        List<String> reportNamesList = Arrays.asList(reportNames);
        if (reportNamesList.contains(firstStr)) {
            operationType = AuditConstants.reportSchedule;
        } else if ("BackupSchedule".equals(firstStr)) {
            operationType = AuditConstants.backupSchedule;
        } else if ("Notification".equals(firstStr)) {
            operationType = AuditConstants.notificationSchedule;
        } else if ("ADGroupSync".equals(lastStr)) {
            operationType = AuditConstants.aDGroupSyncSchedule;
        } else if ("Group".equals(firstStr) && count == 4) {
            operationType = AuditConstants.passwordResetSchedule;
        } else if (count == 6) {
            operationType = AuditConstants.aDUserSyncSchedule;
        }
        return operationType;
    }

    public static String getTaskAuditMailMessage(String schName, String createdBy, Timestamp startTime, Timestamp endTime, String status) throws Exception {

        String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_event_was_recorded_0");

        // Three variants of one table: without MSP, with MSP and a known org name (extra
        // Organization Name column), and with MSP but no usable org name. Timestamps render
        // through string concatenation, so a null shows as "null".
        if (!MSPUtil.isMSPEnabled) {
            message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Schedule Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Scheduled By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Started At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Finished At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Status</td></tr><tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + schName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + createdBy + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + startTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + endTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + status + "</td></tr></table>";
        } else {
            String mspOrgId = MSPUtil.getOrgIdFromThreadLocal();
            String orgName = OrganizationUtil.getOrgDisplayName(mspOrgId);
            if (orgName != null && !orgName.trim().isEmpty()) {

                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Schedule Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Scheduled By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Started At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Finished At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Status</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization Name</td></tr><tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + schName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + createdBy + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + startTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + endTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + status + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + orgName + "</td></tr></table>";
            } else {
                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Schedule Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Scheduled By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Started At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Finished At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Status</td></tr><tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + schName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + createdBy + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + startTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + endTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + status + "</td></tr></table>";
            }
        }
        return message;
    }

    /**
     * Returns an empty table when no row matches and null on any failure; if several rows matched,
     * the last one read would overwrite the earlier ones.
     */
    public static Hashtable getTaskAuditDetails(Long taskAuditId) throws Exception {
        try {

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_TaskAudit"));
            Column column = new Column("Ptrx_TaskAudit", "*");
            queryImpl.addSelectColumn(column);

            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_TaskAudit", "TASKAUDITID"), taskAuditId, 0);

            queryImpl.setCriteria(criteria);
            Hashtable hash = new Hashtable();

            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_TaskAudit")) {
                Iterator it = obj.getRows("Ptrx_TaskAudit");

                while (it.hasNext()) {

                    Row rw = (Row) it.next();
                    String schName = (String) rw.get("TASKNAME");
                    String schCeratedBy = (String) rw.get("CREATEDBY");
                    Timestamp startTime = (Timestamp) rw.get("SCHEDULE_START_TIME");
                    Timestamp endTime = (Timestamp) rw.get("SCHEDULE_FINISH_TIME");
                    String status = (String) rw.get("STATUS");

                    // Hashtable rejects null values, so a null name, creator, time or status makes
                    // put throw; the catch below then returns null instead of a partial map.
                    hash.put("SCHNAME", schName);
                    hash.put("SCHBY", schCeratedBy);
                    hash.put("SCHSTIME", startTime);
                    hash.put("SCHETIME", endTime);
                    hash.put("SCHSTAT", status);
                }
            }
            return hash;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
            return null;
        }

    }

    /**
     * Falls back to "System" when the BACKUPSCHEDULE key is absent or the lookup fails; exceptions
     * are logged, not thrown.
     */
    public static String getBackScheduleCreatedBy() throws Exception {
        String userName = "System";
        try {

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Configuration"));
            Column column = new Column("Ptrx_Configuration", "*");
            queryImpl.addSelectColumn(column);

            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "BACKUPSCHEDULE", 0);
            queryImpl.setCriteria(criteria);

            DataObject obj = (DataObject) PersistenceHandler.persistence.get(queryImpl);
            // The last matching row wins; a null CONFVALUE replaces the "System" default with
            // null.
            Iterator iterator = obj.getRows("Ptrx_Configuration");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                userName = (String) row.get("CONFVALUE");
            }
            return userName;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return userName;
    }

    /**
     * Returns 0 when the schedule instance has no user mapping or the lookup fails.
     */
    public static Long getScheduleCreatedUserId(Long instanceId) throws Exception {
        Long createdByUserId = 0L;
        try {
            DataObject schUserMapDo = PersistenceHandler.getObjects("Ptrx_ScheduleUserMapping", "INSTANCEID", instanceId);
            if (schUserMapDo.containsTable("Ptrx_ScheduleUserMapping")) {
                Row schUserRow = schUserMapDo.getRow("Ptrx_ScheduleUserMapping");
                createdByUserId = (Long) schUserRow.get("CREATEDUSERID");
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return createdByUserId;
    }

    /**
     * Returns "System" when there is no mapping, the full name is null, or the lookup fails.
     */
    public static String getScheduleCreatedUserName(Long instanceId) throws Exception {
        String createdByUserName = "System";
        try {
            DataObject schUserMapDo = PersistenceHandler.getObjects("Ptrx_ScheduleUserMapping", "INSTANCEID", instanceId);
            if (schUserMapDo.containsTable("Ptrx_ScheduleUserMapping")) {
                Row schUserRow = schUserMapDo.getRow("Ptrx_ScheduleUserMapping");
                if (schUserRow.get("CREATEDUSERFULLNAME") != null) {
                    createdByUserName = (String) schUserRow.get("CREATEDUSERFULLNAME");
                }
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return createdByUserName;
    }

	/**
	 * Returns 0, not null, when no mapping row exists or the lookup fails. It can return null if
	 * the stored column is null, so callers check both.
	 */
	public static Long getScheduleCreatedUserIdByKey(String scheduleKey) throws Exception {
		Long createdByUserId = 0L;
		try {
			DataObject schUserMapDo = PersistenceHandler.getObjects("Ptrx_ScheduleUserMapping", "SCHEDULEKEY", scheduleKey);
			if (schUserMapDo.containsTable("Ptrx_ScheduleUserMapping")) {
				Row schUserRow = schUserMapDo.getRow("Ptrx_ScheduleUserMapping");
				createdByUserId = (Long) schUserRow.get("CREATEDUSERID");
			}
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return createdByUserId;
	}

	// Reads the REASON of the latest user-deleted audit entry for the given user within the date range.
	public static String getDeletedUserRole(Date startDate, Date endDate, String userName) throws Exception {
		String auditTableName = MSPUtil.getAuditTableName();
		Table baseTable = new Table(auditTableName, auditTableName);
		SelectQuery finalQuery = new SelectQueryImpl(baseTable);
		finalQuery.addSelectColumn(Column.getColumn(auditTableName, "NAME"));
		finalQuery.addSelectColumn(Column.getColumn(auditTableName, "REASON"));
		finalQuery.addSelectColumn(Column.getColumn(auditTableName, "USERNAME"));
		finalQuery.addSelectColumn(Column.getColumn(auditTableName, "LASTACCESSEDTIME"));

		SelectQuery subQuery1 = new SelectQueryImpl(baseTable);
		subQuery1.addJoin(new Join(baseTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
				new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableName, "OPERATIONTYPE"), 0), 2));
		subQuery1.addSelectColumn(Column.getColumn(auditTableName, "AUDITID"));

		SelectQuery subQuery2 = new SelectQueryImpl(baseTable);
		subQuery2.addJoin(new Join(baseTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
				new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableName, "OPERATIONTYPE"), 0), 2));
		// Latest timestamp among this user's user-deleted entries in the range. It is typed as -5
		// (java.sql.Types.BIGINT) for comparison with LASTACCESSEDTIME.
		Column lastAccessedTimeColumn = Column.getColumn(auditTableName, "LASTACCESSEDTIME").maximum();
		lastAccessedTimeColumn.setType(-5);
		subQuery2.addSelectColumn(lastAccessedTimeColumn);
		subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + AuditConstants.userDeleted + "*", 2)
				.and(new Criteria(Column.getColumn(auditTableName, "RESOURCENAME"), "N/A", 0))
				.and(new Criteria(Column.getColumn(auditTableName, "USERNAME"), userName, 0))
				.and(new Criteria(Column.getColumn(auditTableName, "LASTACCESSEDTIME"), new Date[]{startDate, endDate}, 14)));
		// Grouping by OPERATION_TYPE gives one maximum per matching operation type, so the
		// sub-select can return more than one timestamp.
		List<GroupByColumn> groupByList = new ArrayList<>();
		groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), false));
		subQuery2.setGroupByClause(new GroupByClause(groupByList));

		// Repeats the subQuery2 filter so that only entries of this user and operation are picked.
		// Without it, an unrelated audit row with the same maximum timestamp would also match.
		subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + AuditConstants.userDeleted + "*", 2)
				.and(new Criteria(Column.getColumn(auditTableName, "RESOURCENAME"), "N/A", 0))
				.and(new Criteria(Column.getColumn(auditTableName, "USERNAME"), userName, 0))
				.and(new Criteria(Column.getColumn(auditTableName, "LASTACCESSEDTIME"), new DerivedColumn("DerivedColAlias", subQuery2), 0)));
		// The outer query reads the full rows of the AUDITIDs chosen by subQuery1.
		finalQuery.setCriteria(new Criteria(Column.getColumn(auditTableName, "AUDITID"), new DerivedColumn("DerivedColAlias", subQuery1), 0));

		String roleName = "-";
		// The loop keeps the last row read, so if several entries share the latest timestamp, the
		// last one returned wins. With no match or on any failure, "-" is returned.
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(finalQuery, true)) {
			while (dataSet.next()) {
				// Column 2 is REASON, by the order of the select columns added above. A stored
				// null read back as the text "null" is shown as "-".
				roleName = dataSet.getString(2);
				if ("null".equals(roleName)) {
					roleName = "-";
				}
			}
		} catch (Exception exception) {
			log.log(Level.FINEST, exception.getMessage(), exception);
		}
		return roleName;
	}

	/**
	 * Maps an internal schedule name to a display label by its number of "_"-separated parts. Two
	 * parts give the backup label if the first part is "BackupSchedule", else the password-actions
	 * label. Four parts parse an id from part 2, e.g. "CR_12_a_b" gives the label for custom
	 * report 12. Five and six parts use part 1 as the domain. Any other count returns the input
	 * unchanged.
	 */
	public static String getTaskAuditName(String schName) throws Exception {
		try {
			String[] val2 = schName.split("_");
			String grpName = "";
			String domainName = "";
			String reportName = null;
			if (val2.length == 2) {
				if ("BackupSchedule".equals(val2[0])) {
					schName = I18NUserUtil.getMsg("java.AuditUtils.Scheduled_Backup");
				} else {
					schName = I18NUserUtil.getMsg("java.AuditUtils.Password_Actions_Notification");
				}
			}

			// schName is reassigned only after the lookup succeeds, so a non-numeric id leaves the
			// original name. A null name is logged and returned as null.
			if (val2.length == 4) {
				if ("CR".equals(val2[0])) {
					reportName = CustomReportUtils.getCRReportName(Long.parseLong(val2[1]));
					schName = I18NUserUtil.getMsg("java.AuditUtils.Schedule_For_Report", reportName);
				} else {
					grpName = PMPUtils.getGroupName(Long.parseLong(val2[1]));
					schName = I18NUserUtil.getMsg("java.AuditUtils.Password_Reset_for_Group", grpName);
				}
			} else if (val2.length == 5) {
				domainName = val2[0];
				schName = I18NUserUtil.getMsg("java.AuditUtils.AD_Resource_Sync_for_Domain", domainName);
			} else if (val2.length == 6) {

				domainName = val2[0];
				schName = I18NUserUtil.getMsg("java.AuditUtils.AD_User_Schedule_for_Domain", domainName);
			}

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return schName;
	}

	/**
	 * The first "_" part picks the report type. Matching is exact, so "ISO27001Requirement91" and
	 * "ISO27001Requirement" are separate cases. An unknown type is put into the label raw. On
	 * failure the input name is returned.
	 */
	public static String getTaskAuditNameForReport(String reportScheduleName) throws Exception {
		String taskAuditName = reportScheduleName;
		try {
			String[] values = reportScheduleName.split("_");
			String reportType = values[0];

			if ("PASSDISTRIBUTION".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Password_Inventory");
			} else if ("PASSCOMPLIANCE".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Password_Compliance");
			} else if ("PASSEXPIRY".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Password_Expiry");
			} else if ("PASSINTEGRITY".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Password_Integrity");
			} else if ("PASSACTIVITY".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Password_Activity");
			} else if ("USERACCESS".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.User_Access");
			} else if ("USERACTIVITY".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.ReportUtil.User_Activity");
			} else if ("EXECUTIVEREPORT".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Executive_Report");
			} else if ("ACCESSCONTROLREPORT".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Access_Control_Report_Resource");
			} else if ("ACCOUNTACCESSCONTROLREPORT".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Access_Control_Report_Account");
			} else if ("ISO27001Requirement".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.ISO_27001_Requirement");
			} else if ("ISO27001Requirement91".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.ISO_27001_Requirement_9_1");
			} else if ("ISO27001Requirement92".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.ISO_27001_Requirement_9_2");
			} else if ("ISO27001Requirement93".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.ISO_27001_Requirement_9_3");
			} else if ("ISO27001Requirement94".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.ISO_27001_Requirement_9_4");
			} else if ("NERCRequirement".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.NERC_Requirement");
			} else if ("NERCRequirement004".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.NERC_Requirement_004");
			} else if ("NERCRequirement005".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.NERC_Requirement_005");
			} else if ("NERCRequirement007".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.NERC_Requirement_007");
			} else if ("SECTION2".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_2");
			} else if ("SECTION3".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_3");
			} else if ("SECTION7".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_7");
			} else if ("SECTION8".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_8");
			} else if ("SECTION10".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_10");
			} else if ("SECTION12".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_12");
			} else if ("ALLSECTION".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_ALLSection");
			}

			taskAuditName = I18NUserUtil.getMsg("java.AuditUtils.Schedule_For_Report", reportType);

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return taskAuditName;
	}

	/**
	 * Returns OPERATEDBY from a group-added audit entry whose NAME matches "<group> (Group Name)".
	 * When several match, the last row read wins. "System" is returned if none match or the query
	 * fails.
	 */
	public static String getUserGrpCreatedBy(String groupName) throws Exception {

		String userName = "System";
		try {
			String auditTableName = MSPUtil.getAuditTableName();
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
			Column column = new Column(auditTableName, "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column(auditTableName, "OPERATIONTYPE"), getAuditOperationTypeId(AuditConstants.userGroupAdded), 0);
			criteria = criteria.and(new Criteria(new Column(auditTableName, "NAME"), (groupName + " (Group Name)"), 2));
			queryImpl.setCriteria(criteria);

			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			Iterator it = obj.getRows(auditTableName);
			Long historyId = new Long(0);
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				userName = (String) rw.get("OPERATEDBY");
			}

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return userName;

	}

	public static String getAuditScheduleCreatedBy(String auditPurgeKey) throws Exception {
		String userName = "System";
		try {
			if (MSPUtil.isMSPEnabled) {
				Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();

				// In MSP mode each organisation keeps its own mapping, e.g. key "K" with org 3
				// becomes "K_3".
				auditPurgeKey = auditPurgeKey + ("_" + orgId);
			}
			Long createdUserId = getScheduleCreatedUserIdByKey(auditPurgeKey);
			// Schedules with no recorded creator are attributed to "System".
			if (createdUserId != null && createdUserId != 0) {
				userName = PMPUtils.getUserAuditName(createdUserId);
			}

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return userName;
	}

	/**
	 * Upsert keyed on INSTANCEID. An existing row gets a new creator id and name but keeps its
	 * SCHEDULEKEY. A new row stores all three. Failures are only logged, never thrown.
	 */
	public static void addScheduleUserMapping(Long instanceId, Long createdUserId, String scheduleKey) {
		try {
			Column column = new Column("Ptrx_ScheduleUserMapping", "INSTANCEID");
			Criteria crit = new Criteria(column, instanceId, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ScheduleUserMapping", crit);
			if (dataObj.containsTable("Ptrx_ScheduleUserMapping")) {
				UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ScheduleUserMapping");
				Criteria crit1 = new Criteria(new Column("Ptrx_ScheduleUserMapping", "INSTANCEID"), instanceId, 0);
				query.setCriteria(crit1);
				query.setUpdateColumn("CREATEDUSERID", createdUserId);
				String createdUserName = PMPUtils.getUserAuditName(createdUserId);
				query.setUpdateColumn("CREATEDUSERFULLNAME", createdUserName);
				PersistenceHandler.persistence.update(query);

			} else {
				DataObject dobj = PersistenceHandler.getNewDO();
				Row schUserMapRow = new Row("Ptrx_ScheduleUserMapping");
				schUserMapRow.set("INSTANCEID", instanceId);
				schUserMapRow.set("CREATEDUSERID", createdUserId);
				schUserMapRow.set("SCHEDULEKEY", scheduleKey);
				String createdUserName = PMPUtils.getUserAuditName(createdUserId);
				schUserMapRow.set("CREATEDUSERFULLNAME", createdUserName);
				dobj.addRow(schUserMapRow);
				PersistenceHandler.persistence.update(dobj);
			}

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
	}

	/**
	 * Same as the full overload with userName "N/A".
	 */
	public static void resourceAuditNotify(String resourceName, String accName, String operatedName, String operatedTime, String operatedIp, String actionType, String reason) throws Exception {

		resourceAuditNotify(resourceName, accName, operatedName, operatedTime, operatedIp, actionType, reason, "N/A");

	}

	/**
	 * Notifies, by mail, the recipients configured for resource group 1 under "RESOURCE_AUDIT",
	 * plus admins and auditors when enabled. Lookup failures propagate to the caller. Send
	 * conditions differ between user-id recipients and raw mail addresses.
	 */
	public static void resourceAuditNotify(String resourceName, String accName, String operatedName, String operatedTime, String operatedIp, String actionType, String reason, String userName) throws Exception {

		ArrayList resGrpNotifyId = new ArrayList();
		ArrayList notifiedUserId = new ArrayList();
		ArrayList resNotifyId = new ArrayList();
		ArrayList notifiedUserGrpId = new ArrayList();
		ArrayList notifyMailId = new ArrayList();

		boolean notifyUserTypeStat = false;
		boolean notifyUserOtherStat = false;
		boolean notifyUserGrpTypeStat = false;
		boolean notifyUserMailStat = false;

		int k = 0;
		Long resGrpId;
		resGrpId = new Long(1);
		resGrpNotifyId.add(resGrpId);

		resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, "RESOURCE_AUDIT");
		notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
		notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
		notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
		notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
		// Users and user groups are included only when their own flag and the "7" flag are both
		// set.
		if (notifyUserTypeStat && notifyUserOtherStat) {
			notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
		}
		if (notifyUserGrpTypeStat && notifyUserOtherStat) {
			notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
		}
		// Group entries are appended without a duplicate check. Only admins and auditors below are
		// skipped when already present.
		if (notifiedUserGrpId.size() != 0) {
			int j = 0;
			for (j = 0; j < notifiedUserGrpId.size(); j++) {
				notifiedUserId.add(notifiedUserGrpId.get(j));
			}
		}
		if (notifyUserMailStat) {
			notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
		}
		ArrayList userMailId = new ArrayList();
		for (k = 0; k < notifyMailId.size(); k++) {
			userMailId.add(notifyMailId.get(k));
		}
		boolean isNotifyAdmins = isNotifyAdmins("ResourceAudit");
		boolean isNotifyAuditors = isNotifyAuditors("ResourceAudit");
		if (isNotifyAdmins) {
			Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, true);
			for (Long adminId : admins.keySet()) {
				if (!notifiedUserId.contains(adminId)) {
					notifiedUserId.add(adminId);
				}
			}
		}
		if (isNotifyAuditors) {

			Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, false);
			for (Long adminId : auditors.keySet()) {
				if (!notifiedUserId.contains(adminId)) {
					notifiedUserId.add(adminId);
				}
			}
		}

		ArrayList usersIdToNotify = notifiedUserId;

		String emailAddress = "";
		String emailUserName = "";

		String message = "";
		String mess = "";
		String[] toAddress = new String[1];

		// The one-element toAddress array is reused, so each mail goes to exactly one recipient.
		for (int m = 0; m < usersIdToNotify.size(); m++) {
			message = "";
			mess = "";

			message = getResourceAuditMailMessage(resourceName, accName, operatedName, operatedIp, operatedTime, actionType, reason, userName);
			Long userId = (Long) usersIdToNotify.get(m);
			emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
			emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
			String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);

			mess = message;
			mess = message1 + mess;
			toAddress[0] = emailAddress;

			// Users whose address is "Not Applicable" get no mail. Any actionType containing "High
			// Availability" switches the subject line.
			if (!("Not Applicable").equals(emailAddress)) {
				if (actionType != null && actionType.indexOf("High Availability") != -1) {
					ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.High_availability_alert_from_Password"), mess, null, "text/html;charset=utf-8");
				} else {
					ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.Resource_audit_alert_from_Password"), mess, null, "text/html;charset=utf-8");
				}
			}
		}

		for (int l = 0; l < userMailId.size(); l++) {
			message = "";
			mess = "";
			message = getResourceAuditMailMessage(resourceName, accName, operatedName, operatedIp, operatedTime, actionType, reason, userName);
			emailAddress = (String) userMailId.get(l);
			emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
			// With no matching user name, the greeting uses the part of the address before "@".
			if (emailUserName == null || (((emailUserName != null) && "".equals(emailUserName)))) {
				String[] val2 = emailAddress.split("@");
				emailUserName = val2[0];
			}
			String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);

			mess = message;
			mess = message1 + mess;
			toAddress[0] = emailAddress;
			// Raw addresses are also skipped when null or empty.
			if (!("Not Applicable").equals(emailAddress) && emailAddress != null && !"".equals(emailAddress)) {
				if (actionType != null && actionType.indexOf("High Availability") != -1) {
					ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.High_availability_alert_from_Password"), mess, null, "text/html;charset=utf-8");
				} else {
					ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.Resource_audit_alert_from_Password"), mess, null, "text/html;charset=utf-8");
				}
			}
		}
	}
    /**
     * Mails a user-audit alert to configured users, group entries, admins and auditors (as enabled
     * for "UserAudit"), then to configured plain addresses. Each mail is sent separately with its
     * own greeting.
     */
    public static void userAuditNotify(String userName, String operatedName, String operatedTime, String operatedIp, String actionType, String reason) throws Exception
    {
        ArrayList resGrpNotifyId = new ArrayList();
        ArrayList notifiedUserId = new ArrayList();
        ArrayList resNotifyId = new ArrayList();
        ArrayList notifiedUserGrpId = new ArrayList();
        ArrayList notifyMailId = new ArrayList();
        boolean notifyUserMailStat = false;
        resGrpNotifyId.add(new Long(1L));
        resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId,"USER_AUDIT");
        boolean notifyUserTypeStat = false;
        notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"3");
        boolean notifyUserOtherStat = false;
        notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"7");
        boolean notifyUserGrpTypeStat = false;
        notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"4");
        notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"5");
        // The individual user list is fetched only when both flag "3" and flag "7" are set. The
        // group list on the next check needs flags "4" and "7".
        if(notifyUserTypeStat && notifyUserOtherStat)
        {
            notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId); 
        }
        if(notifyUserGrpTypeStat && notifyUserOtherStat)
        {
            notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
        }
        // Group ids are appended to the same list as user ids, and the send loop later treats
        // every entry as a user id.
        if(notifiedUserGrpId.size() != 0)
        {
            int j = 0;
            for(j = 0; j < notifiedUserGrpId.size(); j++)
            {
                notifiedUserId.add(notifiedUserGrpId.get(j));
            }
        }
        if(notifyUserMailStat)
        {
            notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
        }
        boolean isNotifyAdmins = AuditUtils.isNotifyAdmins("UserAudit");
        boolean isNotifyAuditors = AuditUtils.isNotifyAuditors("UserAudit");
        if(isNotifyAdmins) {
          Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, true);
          // Admins are added only if absent, so a person already listed through the notification
          // settings gets one mail from this pass.
          for(Long adminId: admins.keySet()) {
            if(!notifiedUserId.contains(adminId)){
              notifiedUserId.add(adminId);
            }
          }
        }
        if(isNotifyAuditors) {
          Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, false);
          // The same de-duplication applies to auditors, which keeps a user who holds both roles
          // from being mailed twice here.
          for(Long adminId: auditors.keySet()) {
            if(!notifiedUserId.contains(adminId)){
              notifiedUserId.add(adminId);
            }
          }
        }

        ArrayList userMailId = new ArrayList();
        int k = 0;
        for(k = 0; k < notifyMailId.size(); k++)
        {
            userMailId.add(notifyMailId.get(k));
        }
        ArrayList usersIdToNotify = notifiedUserId;
        String emailAddress="";
        String emailUserName = "";
        // One single-element array is reused as the recipient for every mail, so each message goes
        // to exactly one address.
        String[] toAddress = new String[1];
                int m = 0;
                for(m = 0; m < usersIdToNotify.size(); m++)
                {    
                    String mess = "";  
                    String message = getUserAuditMailMessage(userName,operatedName,operatedIp,operatedTime,actionType,reason);
                    long userId = ((Long)usersIdToNotify.get(m)).longValue();
                    emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
                    emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
                    String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr",emailUserName);
                    mess = message;
                    mess = message1+mess;
                    toAddress[0] = emailAddress;
                    // Users whose stored address is "Not Applicable" are skipped rather than
                    // mailed.
                    if(!"Not Applicable".equals(emailAddress))
                    {
                    ClientUtil.sendMail(toAddress,I18NUserUtil.getMsg("java.AuditUtils.User_audit_alert_from_Password"), mess, null,"text/html;charset=utf-8");
                    }
                }                
                for(int l = 0; l < userMailId.size(); l++)
                {
                    String mess = "";
                    String message = getUserAuditMailMessage(userName,operatedName,operatedIp,operatedTime,actionType,reason);
                    emailAddress =(String)userMailId.get(l);
                    emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
                    if(emailUserName == null || (emailUserName != null && "".equals(emailUserName)))
                            {
                                 String val2[] = emailAddress.split("@");
                                 emailUserName = val2[0];
                            }
                    String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr",emailUserName);
                    mess=message;
                    mess = message1+mess;
                    toAddress[0] = emailAddress;              
                    // Direct addresses are also skipped when empty.
                    if(!"Not Applicable".equals(emailAddress) && emailAddress != null && !"".equals(emailAddress))
                    {
                    ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.User_audit_alert_from_Password"), mess, null,"text/html;charset=utf-8");
                    }
                }  
    }
    
    /**
     * Same recipient resolution as userAuditNotify, using the TASK_AUDIT settings and "TaskAudit"
     * admin/auditor switches.
     */
    public static void taskAuditNotify(String schName, Timestamp startTime, Timestamp endTime, String createdBy, String status,String type,String taskName) throws Exception
    {
        try
        {
        ArrayList resGrpNotifyId = new ArrayList();
        ArrayList notifiedUserId = new ArrayList();
        ArrayList resNotifyId = new ArrayList();
        ArrayList notifiedUserGrpId = new ArrayList();
        ArrayList notifyMailId = new ArrayList();
        boolean notifyUserMailStat = false;
        resGrpNotifyId.add(new Long(1L));
        resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId,"TASK_AUDIT");
        boolean notifyUserTypeStat = false;
        notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"3");
        boolean notifyUserOtherStat = false;
        notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"7");
        boolean notifyUserGrpTypeStat = false;
        notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"4");
        notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"5");
        if(notifyUserTypeStat && notifyUserOtherStat)
        {
            notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId); 
        }
        if(notifyUserGrpTypeStat && notifyUserOtherStat)
        {
            notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
        }
        if(notifiedUserGrpId.size() != 0)
        {
            
            int j = 0;
            for(j = 0; j < notifiedUserGrpId.size(); j++)
            {
                notifiedUserId.add(notifiedUserGrpId.get(j));
            }
        }
        if(notifyUserMailStat)
        {
            notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
        }

        boolean isNotifyAdmins = AuditUtils.isNotifyAdmins("TaskAudit");
        boolean isNotifyAuditors = AuditUtils.isNotifyAuditors("TaskAudit");
        if(isNotifyAdmins) {
          Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, true);
          for(Long adminId: admins.keySet()) {
            if(!notifiedUserId.contains(adminId)){
              notifiedUserId.add(adminId);
            }
          }
        }
        if(isNotifyAuditors) {
          Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, false);
          for(Long adminId: auditors.keySet()) {
            if(!notifiedUserId.contains(adminId)){
              notifiedUserId.add(adminId);
            }
          }
        }

        ArrayList userMailId = new ArrayList();
        int k = 0;
        for(k = 0; k < notifyMailId.size(); k++)
        {
            userMailId.add(notifyMailId.get(k));
        }
        ArrayList usersIdToNotify = notifiedUserId;
        String emailAddress="";
        String toAddress[] = new String[1];
        String emailUserName = "";
                int m = 0;
                for(m = 0; m < usersIdToNotify.size(); m++)
                { 
                    String mess = ""; 
                    String message = getTaskAuditMailMessage(schName,createdBy,startTime,endTime,status);
                    long userId = ((Long)usersIdToNotify.get(m)).longValue();
                    emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
                    emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
                    // This greeting key carries no line breaks, so ",<br><br>" is appended to
                    // separate it from the body.
                    String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",emailUserName) + ",<br><br>";
                    mess = message;
                    mess = message1+mess;
                    toAddress[0] = emailAddress;
                    if(!"Not Applicable".equals(emailAddress))
                    {
                    ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.TaskAuditNotify.Task_audit_alert_from_Password"),mess,null,"text/html;charset=UTF-8");
                    }
                }
                
                for(int l = 0; l < userMailId.size(); l++)
                {
                    String mess = "";
                    String message = getTaskAuditMailMessage(schName,createdBy,startTime,endTime,status);
                    emailAddress =(String)userMailId.get(l);
                    emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
                    if(emailUserName == null || (emailUserName != null && "".equals(emailUserName)))
                            {
                                 String val2[] = emailAddress.split("@");
                                 emailUserName = val2[0];
                            }
                    String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",emailUserName) + ",<br><br>";
                    mess = message;
                    mess = message1+mess;
                    toAddress[0] = emailAddress;
                    if(!"Not Applicable".equals(emailAddress) && emailAddress != null && !"".equals(emailAddress))
                    {
                    ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.TaskAuditNotify.Task_audit_alert_from_PasswordManager"),mess,null,"text/html;charset=UTF-8");
                    }
                }  
            }catch(Exception ex)
            {
            ex.printStackTrace();
            }            
        }

    
    /**
     * Finds the reason recorded for one password action by matching every identifying audit column
     * exactly. It returns the not-applicable message when nothing matches.
     */
    public static String getReasonForPasswordAction(String actionType,String operatedName,String operatedTime,String ipAddress, String accountName,String resName) throws Exception
    {
        String auditTableName = null;
        String reason = I18NUserUtil.getMsg("java.AddAccountAction.NA");
        try
        {
        auditTableName = MSPUtil.getAuditTableName();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
        Column column = new Column(auditTableName,"*");
        queryImpl.addSelectColumn(column);
        // Only the text before the first "(" is matched against OPERATEDBY, so "admin (Local)"
        // becomes "admin". A name with no "(" is used whole after trimming.
        String value[] = operatedName.split("\\(");
        String oName = value[0].trim();
        Criteria criteria = null;
        criteria = new Criteria(new Column(auditTableName,"OPERATIONTYPE"),AuditUtils.getAuditOperationTypeId(actionType),0);
        criteria = criteria.and(new Criteria(new Column(auditTableName,"OPERATEDBY"),oName,0));
        criteria = criteria.and(new Criteria(new Column(auditTableName,"IPADDRESS"),ipAddress,0));
        criteria = criteria.and(new Criteria(new Column(auditTableName,"LOGINNAME"),accountName,0));
        criteria = criteria.and(new Criteria(new Column(auditTableName,"RESOURCENAME"),resName,0));
        criteria = criteria.and(new Criteria(new Column(auditTableName,"LASTACCESSEDTIME"),operatedTime,0));
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Iterator it = obj.getRows(auditTableName);
        Long opTid = new Long(0);
        // If several audit rows match, the reason from the last row read wins. A null reason falls
        // back to the not-applicable message.
        while(it.hasNext())
        {
            Row rw = (Row)it.next();
            reason = (String )rw.get("REASON");
            if(reason == null)
            {
            reason = I18NUserUtil.getMsg("java.AddAccountAction.NA");
            }
        }
        }catch(Exception e)
        {
        log.log(Level.FINEST,e.getMessage(),e);
        }
        return reason;
    }
        /**
         * Returns the GROUPID values in the user's Ptrx_AuditScope. A null id gives an empty list,
         * and a non-numeric id throws NumberFormatException from the Long parse.
         */
        public static ArrayList getAuditScopeListForUser(String userId) throws Exception
        {
        ArrayList list = new ArrayList();
        if(userId != null)
        {
        Column col = new Column("Ptrx_AuditScope","USER_ID");
        Criteria crit = new Criteria(col,new Long(userId),0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AuditScope",crit);
            if(dataObj.containsTable("Ptrx_AuditScope"))
            {
                Iterator itr = dataObj.getRows("Ptrx_AuditScope");
                while(itr.hasNext())
                {
                Row row = (Row) itr.next();
                Long groupId = (Long) row.get("GROUPID");
                list.add(groupId);
                }
            }
        }
        return list;
        }
    
    /**
     * Same as getAuditScopeListForUser but reads Ptrx_UserAuditScope.
     */
    public static ArrayList getUserAuditScopeListForUser(String userId) throws Exception
    {
    ArrayList list = new ArrayList();
    if(userId != null)
        {
        Column col = new Column("Ptrx_UserAuditScope","USER_ID");
        Criteria crit = new Criteria(col,new Long(userId),0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserAuditScope",crit);
            if(dataObj.containsTable("Ptrx_UserAuditScope"))
            {
                Iterator itr = dataObj.getRows("Ptrx_UserAuditScope");
                while(itr.hasNext())
                {
                Row row = (Row) itr.next();
                Long groupId = (Long) row.get("GROUPID");
                list.add(groupId);
                }
            }
    }
    return list;
    }
    
    /**
     * True only when the lookup result contains Ptrx_UserAuditScope rows for this user. A null id
     * gives false without a query.
     */
    public static boolean isUserGroupBasedAuditAvailable(Long userId) throws Exception
    {
        boolean isGrpBasedAudit = false;
        if(userId != null)
        {
        Column col = new Column("Ptrx_UserAuditScope","USER_ID");
        Criteria crit = new Criteria(col,userId,0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserAuditScope",crit);
        if(dataObj.containsTable("Ptrx_UserAuditScope"))
            {
            isGrpBasedAudit = true;
            }
        }
        return isGrpBasedAudit;
    }
    
    /**
     * Same check against Ptrx_AuditScope.
     */
    public static boolean isGroupBasedAuditAvailable(Long userId) throws Exception
    {
        boolean isGrpBasedAudit = false;
        if(userId != null)
        {
        Column col = new Column("Ptrx_AuditScope","USER_ID");
        Criteria crit = new Criteria(col,userId,0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AuditScope",crit);
        if(dataObj.containsTable("Ptrx_AuditScope"))
            {
            isGrpBasedAudit = true;
            }
        }
        return isGrpBasedAudit;
    }
    /**
     * Returns the login names of the group's members as a quoted list. It returns an empty string
     * when groupID is null or the group has no member rows in AaaLogin.
     */
    public static String getUserListFromGroup(Long groupID) throws Exception
    {
        String userList = "";
        StringBuilder sb = new StringBuilder();
        if(groupID != null)
        {
            Table table = new Table("Ptrx_UserGroupMembers");
            SelectQuery query = new SelectQueryImpl(table);
            query.addSelectColumn(new Column("Ptrx_UserGroupMembers","USERGROUPID"));
            query.addSelectColumn(new Column("Ptrx_UserGroupMembers","USERID"));
            Join aaaLoginJoin = new Join("Ptrx_UserGroupMembers","AaaLogin",new String[]{"USERID"},new String[]{"USER_ID"},2);
            query.addJoin(aaaLoginJoin);
            query.addSelectColumn(new Column("AaaLogin","LOGIN_ID"));
            query.addSelectColumn(new Column("AaaLogin","USER_ID"));
            query.addSelectColumn(new Column("AaaLogin","NAME"));
            Criteria crit = new Criteria(new Column("Ptrx_UserGroupMembers","USERGROUPID"),groupID,0);
            query.setCriteria(crit);
            DataObject dataObj = PersistenceHandler.persistence.get(query);
            if(dataObj.containsTable("AaaLogin"))
            {
                Iterator itr = dataObj.getRows("AaaLogin");
                while(itr.hasNext())
                {
                Row row = (Row) itr.next();
                String user = (String)row.get("NAME");
                // Builds a quoted, comma-separated list such as 'alice','bob'. The comma is only
                // added while more rows remain, so there is never a trailing separator.
                sb.append("'");
                sb.append(ClientUtil.checkAndEscapeSQLValueString(user));
                sb.append("'");
                if(itr.hasNext())
                {
                    sb.append(",");
                }
                }
            }
        }
        userList= sb.toString();
        // Backslashes are doubled after each name has been escaped, so the returned list can be
        // embedded in a further string layer. A name like a\b comes back as 'a\\b' once the SQL
        // escaping has run.
        userList = userList.replace("\\", "\\\\");
        return userList;
    }
    public static ArrayList getUserGroupNameList() throws Exception
    {
        ArrayList list = new ArrayList();
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup",null);
        if(dataObj.containsTable("Ptrx_UserGroup"))
        {
            Iterator itr = dataObj.getRows("Ptrx_UserGroup");
            while(itr.hasNext())
            {
            Row row = (Row) itr.next();
            String groupName = (String) row.get("GROUPNAME");
            // Groups without a name are left out, so the list may be shorter than the row count.
            if(groupName != null)
            {
            list.add(groupName);
            }
            }
        }
        return list;
    }
    /**
     * Returns an empty string for a null id or when no group has that id.
     */
    public static String getUserGroupName(Long userGroupId) throws Exception {
        String userGroup = "";
        if(userGroupId != null) {
          DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup",new Criteria(new Column("Ptrx_UserGroup", "USERGROUPID"), userGroupId, 0));
          if (dataObj.containsTable("Ptrx_UserGroup")) {
            userGroup = (String) dataObj.getFirstValue("Ptrx_UserGroup","GROUPNAME");
          }
        }
        return userGroup;
    }


    /**
     * Writes one audit row per exported account and posts Syslog and SNMP trap jobs. Any exception
     * is logged at FINEST and swallowed, so callers never see a failure despite the throws clause.
     */
    public static void auditExportGroupPasswords(Hashtable auditHash,String loginUser,String ipAddress,String reason,
            Long userId)  throws Exception {
        DataObject auditDO = null;
        try{
        	// All three switches are read for passwordRetrieved, even for rows later recorded as
        	// fileRetrieved.
        	boolean isAuditAllowed = getAuditStatus(AuditConstants.passwordRetrieved, "ResourceAudit", false);
        	boolean isSyslogAllowed = getAuditStatus(AuditConstants.passwordRetrieved, "ResourceAudit", "SYSLOG");
        	boolean isSnmpTrapAllowed = getAuditStatus(AuditConstants.passwordRetrieved, "ResourceAudit", "SNMPTRAP");
        	String operatedBy = PMPUtils.getUserAuditName(userId);
        	// Taken once, so every row and job of this export shares the same timestamp.
        	Long currentTime = System.currentTimeMillis();

        	boolean isExportPassword = PMPOfflineUtils.isXLSPasswordsEnabled(userId);


        	String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
        	Long sessionIdFromSSO = getSessionIdFromSSO(sessionSSO);
        	
        	// Each entry uses two keys, so 6 keys give 3 entries. With an odd count the last key
        	// is ignored, and indexes must run from 0 without gaps.
        	int auditHashSize=auditHash.size();
        	// A blank reason, or one equal to the localized NA text, leaves only the "exported"
        	// message. Otherwise the reason is appended to it.
        	if(reason!=null && !"".equals(reason) && !I18NUserUtil.getMsg("java.AddAccountAction.NA").equals(reason))  {
        		reason = I18NUserUtil.getMsg("java.AuditUtils.Passwords_were_Exported")+". "+I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", reason);
        	}
        	else{
        		reason = I18NUserUtil.getMsg("java.AuditUtils.Passwords_were_Exported");
        	}
        	// Rows are built when any channel is on, but only when the user has XLS password
        	// export enabled.
        	if((isAuditAllowed || isSyslogAllowed || isSnmpTrapAllowed) && isExportPassword) {
        		auditDO = PersistenceHandler.getNewDO();
        		// each exported entry holds a RESOURCE_NAME<i> and an ACCOUNT_NAME<i> key
        		for(int i = 0; i < auditHashSize/2;i++){

        			// A missing key yields null, which is stored as RESOURCENAME and skips both id
        			// lookups.
        			String KEY1 = "RESOURCE_NAME"+i;
        			String KEY2 = "ACCOUNT_NAME"+i;

        			String sysName = (String)auditHash.get(KEY1);
        			String accountName = (String)auditHash.get(KEY2);

        			String auditTableName = MSPUtil.getAuditTableName();
        			Row audit = new Row(auditTableName);
        			audit.set("RESOURCENAME",sysName);

        			// Ids default to 0 so that failed or skipped lookups still give a non-null
        			// value for the row.
        			Long resourceId = new Long(0);
        			Long accountId = new Long(0);

        			if((sysName != null) && (!"N/A".equals(sysName))){
        				resourceId = PersistenceHandler.getResourceId(sysName,null);
        			}
        			// The account is looked up only under a resolved, non-zero resource, because
        			// account names are resolved per resource.
        			if((accountName != null) && (!"N/A".equals(accountName)) && ((resourceId != null) && (resourceId!=0))){
        				accountId = PersistenceHandler.getAccountId(resourceId,accountName);

        			}
        			if(accountId == null){
        				accountId = new Long(0);
        			}
        			if(resourceId == null){
        				resourceId = new Long(0);
        			}
        			// Runs even when accountId is 0.
        			Long passwdId = PersistenceHandler.getPasswordId(accountId);
        			String osType = PersistenceHandler.getOSType(sysName);
        			// Certificate OS types are audited as a file retrieval rather than a password
        			// retrieval.
        			String opType = ResourceUtils.isCertificateType(osType) ? AuditConstants.fileRetrieved : AuditConstants.passwordRetrieved;
        			boolean isHelpDesk = HelpDeskUtil.isExportPasswordHelpDeskAllowed(userId, accountId);
        			// Entries that fail the access check, or that go through help desk export, get
        			// no row and no Syslog or SNMP job.
        			if(AccessControlUtils.isChangePasswordAllowed(passwdId.longValue(),userId.longValue())==AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber && !isHelpDesk) {
        				audit.set("LOGINNAME",accountName);
        				audit.set("USERNAME","N/A");
        				audit.set("NAME","N/A");
        				audit.set("LUSER",loginUser);
        				audit.set("OPERATEDBY",operatedBy);
        				audit.set("LASTACCESSEDTIME",new Timestamp(currentTime.longValue()));
        				audit.set("IPADDRESS",ipAddress);
        				audit.set("OPERATIONTYPE",getAuditOperationTypeId(opType));
        				audit.set("REASON",reason);
        				audit.set("OSTYPE",osType);
        				audit.set("RESOURCEID",resourceId);
        				audit.set("ACCOUNTID",accountId);
        				audit.set("SESSION_ID", sessionIdFromSSO);

        				// On a read-only server, the id is resolved from the server name instead.
        				// SERVER_ID stays unset unless the id is positive.
        				String serverName = ClientUtil.getServerName();
        				long serverId = ServerUtil.getServerId();
        				if(ClientUtil.isROServer()) {
        					serverId = ServerUtil.getServerId(serverName);
        				}
        				if(serverId > 0){
        					audit.set("SERVER_ID",Long.valueOf(serverId));
        				}

        				// The parent task link is set only when both thread-local values exist. A
        				// non-numeric value throws, and the outer catch then drops the whole
        				// batch.
        				if((PMPThreadLocal.getCustomVariablesElement("TASKAUDITID") != null) && (PMPThreadLocal.getCustomVariablesElement("TASKAUDITTABLEID") != null)){
        					audit.set("PARENT_AUDIT_ID",Long.valueOf(Long.parseLong(PMPThreadLocal.getCustomVariablesElement("TASKAUDITID"))));
        					audit.set("PARENT_AUDIT_TABLE_ID",Long.valueOf(Long.parseLong(PMPThreadLocal.getCustomVariablesElement("TASKAUDITTABLEID"))));
        				}
        				auditDO.addRow(audit);
        				// Jobs are posted per entry before anything is persisted, so they can go
        				// out even if a later entry fails and no rows get written.
        				if(EventLoggingUtils.isSyslogConfigured() && isSyslogAllowed){
        				  PMPJSON jobProps = new PMPJSON();
        				  jobProps.put("OPERATION_TYPE",opType);
        				  jobProps.put("OPERATED_USER",operatedBy);
        				  jobProps.put("OPERATED_TIME",new Timestamp(currentTime.longValue()).toString());
        				  jobProps.put("IPADDRESS",ipAddress);
        				  jobProps.put("RESOURCE_NAME",sysName);
        				  jobProps.put("ACCOUNT_NAME",accountName);
        				  jobProps.put("REASON",reason);
        				  jobProps.putArrayList("AUDIT_USER_NAME_LIST", new ArrayList<String>(Arrays.asList(I18NUserUtil.getMsg("java.AddAccountAction.NA"))));
        				  jobProps.put("AUDIT_TYPE","ResourceAudit");
        				  SysLogMessageJob newSysLogJob = new SysLogMessageJob(jobProps);
        				  PasstrixAPIFactory.getThreadsApi().postNewJob(newSysLogJob, 1L);
        				}
        				if(EventLoggingUtils.isSNMPTrapConfigured() && isSnmpTrapAllowed){
        				  PMPJSON jobProps = new PMPJSON();
        				  jobProps.put("OPERATION_TYPE",opType);
        				  jobProps.put("OPERATED_USER",operatedBy);
        				  jobProps.put("OPERATED_TIME",new Timestamp(currentTime.longValue()).toString());
        				  jobProps.put("IPADDRESS",ipAddress);
        				  jobProps.put("RESOURCE_NAME",sysName);
        				  jobProps.put("ACCOUNT_NAME",accountName);
        				  jobProps.put("REASON",reason);
         				  jobProps.putArrayList("AUDIT_USER_NAME_LIST", new ArrayList<String>(Arrays.asList(I18NUserUtil.getMsg("java.AddAccountAction.NA"))));
        				  jobProps.put("AUDIT_TYPE","ResourceAudit");
        				  SnmpTrapJob newSnmpJob = new SnmpTrapJob(jobProps);
        				  PasstrixAPIFactory.getThreadsApi().postNewJob(newSnmpJob, 1L);
        				}
        			}
        		}
        		// Rows collected only for Syslog or SNMP are discarded here unless auditing itself
        		// is enabled.
        		if(isAuditAllowed) {
        			PasstrixliteUtil.getROPersistenceBean().update(auditDO);
        		}
        	}
        }
        catch(Exception ex){
        	// Because the update comes after the loop, any failure means no rows from this export
        	// are stored.
        	log.log(Level.FINEST,ex.getMessage(),ex);
        }
    }

    /**
     * Returns operation types of auditType, narrowed by category, as a map from base name to the
     * label in the user's language. A category matching no branch applies no category filter.
     */
    public static HashMap<String, String> getAuditOperationType(String auditType, String category, String userName) throws Exception {
        String langId = I18NUtil.getLanguageId(userName);
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_LanguageMapping"));
        Column selColumn = new Column("Ptrx_LanguageMapping","*");
        query.addSelectColumn(selColumn);
        // Joined rows pair a language mapping whose BASELANGUAGE equals the configuration's
        // OPERATION_TYPE.
        Criteria crit = new Criteria(new Column("Ptrx_AuditConfiguration","AUDIT_TYPE"),auditType,0);
        Join join = new Join("Ptrx_LanguageMapping","Ptrx_AuditConfiguration",new String[]{"BASELANGUAGE"},new String[]{"OPERATION_TYPE"},2);
        query.addJoin(join);
        String[] otString = new String[AMP_OPERATION_TYPES.size()];
        otString = AMP_OPERATION_TYPES.toArray(otString);
        // The "Account" branch for CiemAudit further down is reached only because this one
        // excludes CiemAudit.
        if ("Account".equals(category) && !"CiemAudit".equals(auditType)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Account",12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Key",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Database",13));
            crit =crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"JDBC Properties",13));
        } else if("Password".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"License",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"File",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Key",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Certificate",12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Database",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"JDBC Properties",13));
        }
        else if("Resource".equals(category)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Resource",12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Resource Group",13));
            crit =crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Database",12));
            crit =crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"JDBC Properties",12));
        }
        else if("ResourceGroup".equals(category)){
        	crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Resource Group",12));
        }
        else if("Connection".equals(category)){
        	crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Connection",12));
        	crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Connection Group",13));
        }
        else if("Session".equals(category)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Session",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Command Executed",0));
        } 
        else if("ConnectionGroup".equals(category)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Connection Group",12));
        }
        else if("General".equals(category) && "ResourceAudit".equals(auditType)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Account",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Resource",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"License",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Session",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Key",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Certificate",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"File",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Connection",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Connection Group",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Database",13));
            crit =crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"JDBC Properties",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Command Executed",1));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"*HTTPS Gateway*",2));
        }
        else if("User".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User",12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User Group",13));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Ownership",12));
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration","AUDIT_TYPE"),"UserAudit",0));
        }
        else if("UserGroup".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User Group",12));
        }
        else if ("UserAudit".equals(auditType) && "Organization".equals(category)) {
            crit=crit.and(new Criteria(new Column("Ptrx_AuditConfiguration","ISMSPAUDITTYPE"),Boolean.valueOf(true),0));
        }
        else if ("UserAudit".equals(auditType) && "General".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Role",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Ownership",13));
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration","ISMSPAUDITTYPE"),Boolean.valueOf(false),0));
        }
        else if("Role".equals(category)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Role",12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User Group",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Ownership",13));
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration","AUDIT_TYPE"),"UserAudit",0));
        }
        else if("Account".equals(category) && "CiemAudit".equals(auditType)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Account",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Cloud",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"On-Demand",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Permissions Viewed",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Unmanaged",12));
        }
        else if("email".equals(category)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"email",12));
        }
        else if("remediation".equals(category) && "CiemAudit".equals(auditType)){
			crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"remediat",12));
			crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"revert",12));
        }
        // On RAM-only editions, only labels in AMP_OPERATION_TYPES are kept.
        if(FeatureEditionMapper.isRAMOnly()) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),otString,8));
        }
        // Applied again after the category filters, so that rows let in through an or() branch
        // above still belong to auditType.
        crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration","AUDIT_TYPE"),auditType,0));
        // Filters and keys use the rows with LANGUAGEID "1". Each of these is translated
        // separately below under the user's langId.
        crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","LANGUAGEID"),"1",0));
        query.setCriteria(crit);
        DataObject auditDO = PersistenceHandler.persistence.get(query);
        Iterator<?> it = (Iterator<?>)auditDO.getRows("Ptrx_LanguageMapping");
        HashMap<String, String> auditMap = new HashMap<String, String>();
        while(it.hasNext()){
            Row rw = (Row)it.next();
            String operationType = (String)rw.get("BASELANGUAGE");
            String translatedType = operationType;
            // One extra query per operation type. When no row exists for langId, the base name is
            // kept as the label.
            Criteria cr = new Criteria(new Column("Ptrx_LanguageMapping","BASELANGUAGE"),operationType,0);
            cr = cr.and(new Column("Ptrx_LanguageMapping","LANGUAGEID"),langId,0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LanguageMapping", cr);
            if(dataObj.containsTable("Ptrx_LanguageMapping")) {
                Row row = dataObj.getFirstRow("Ptrx_LanguageMapping");
                translatedType = (String)row.get("TRANSLATEDLANGUAGE");
            }
            auditMap.put(operationType, translatedType);
        }
        // Operation types of PAM features are hidden on editions without PAM.
        if(!FeatureEditionMapper.isPAM()){
        	ArrayList<String> pamAuditConstants = getPamAuditConstants();
        	for(String pamAudit : pamAuditConstants){
        		auditMap.remove(pamAudit);
        	}
        }
        // AMP operation types appear only on RAM-only editions.
        if(!FeatureEditionMapper.isRAMOnly()){
        	ArrayList<String> getAmpAuditConstants =  getAmpAuditConstants();
        	for(String ampAudit : getAmpAuditConstants){
        		auditMap.remove(ampAudit);
        	}
        }
        // Reordered by the translated labels, because those are what the user sees.
        auditMap = SortUtil.sortHashMapByValues(auditMap);
        return auditMap;
    }

    /**
     * Builds a new list on each call, so a caller may change it without affecting any other
     * caller.
     */
    private static ArrayList<String> getPamAuditConstants() {
        ArrayList<String> pamAuditConstants = new ArrayList<>();
        pamAuditConstants.add("Vulnerability Scanner Settings Updated");
        pamAuditConstants.add("Vulnerability Scanner Settings Update Failed");
        pamAuditConstants.add("InsightVM Resource Type Association");
        pamAuditConstants.add("InsightVM Resource Type Association Removed");
        pamAuditConstants.add("InsightVM Credential Updated");
        pamAuditConstants.add("InsightVM Account Association Created");
        pamAuditConstants.add("InsightVM Account Association Deleted");
        pamAuditConstants.add("Sub-Node Deleted");
        pamAuditConstants.add("Sub-Node Delete Failed");
        pamAuditConstants.add("Application Scaling modified");
        pamAuditConstants.add("Application Scaling modify failed");
        pamAuditConstants.add("RPA User Added.");
        pamAuditConstants.add("RPA User Details Updated.");
        pamAuditConstants.add("RPA User Deleted.");
        pamAuditConstants.add("RPA Integration Enabled.");
        pamAuditConstants.add("RPA Integration Disabled.");
        pamAuditConstants.add("RPA User Access Request Approved.");
        pamAuditConstants.add("RPA User Access Request Rejected.");
        pamAuditConstants.add("RPA User App Token Expired.");
        pamAuditConstants.add("Unauthorized Access from the Integrated RPA Tool.");
        pamAuditConstants.add("Robotic Process Integration Accessed From an Unknown Host.");
        pamAuditConstants.add("Account Privilege Elevated");
        pamAuditConstants.add("Account Privilege Elevation Failed");
        pamAuditConstants.add("Account Privilege Elevation Revoked");
        pamAuditConstants.add("Account Privilege Elevation Revoke Failed");
        pamAuditConstants.add("Audits Fetched");
        pamAuditConstants.add("Audits Fetch Failed");
        pamAuditConstants.add("Remote App Only Share Given");
        pamAuditConstants.add("Remote App Only Share Revoked");
        pamAuditConstants.add("RemoteApp Associated");
        pamAuditConstants.add("RemoteApp Association Failed");
        pamAuditConstants.add("RemoteApp Created");
        pamAuditConstants.add("RemoteApp Creation Failed");
        pamAuditConstants.add("RemoteApp Deleted");
        pamAuditConstants.add("RemoteApp Deletion Failed");
        pamAuditConstants.add("RemoteApp Disassociated");
        pamAuditConstants.add("RemoteApp Modification Failed");
        pamAuditConstants.add("RemoteApp Modified");
        pamAuditConstants.add("Authorized App Privilege Elevated");
        pamAuditConstants.add("Authorized App Privilege Elevation Failed");
        pamAuditConstants.add("Authorized App Privilege Elevation Triggered");
        pamAuditConstants.add("Self Service Privilege Elevation");
        pamAuditConstants.add("Unauthorized App Elevation Triggered");
        pamAuditConstants.add("Linux Agent Installed");
        pamAuditConstants.add("Linux Agent Started");
        pamAuditConstants.add("Linux Agent Stopped");
        pamAuditConstants.add("Linux Agent Updated");
        pamAuditConstants.add("Self-Service Privilege Elevation Configured");
        pamAuditConstants.add("Self-Service Privilege Elevation Removed");
        pamAuditConstants.add("Self-Service Privilege Elevation Modified");
        pamAuditConstants.add("Unauthorized Command Elevation Triggered");
        pamAuditConstants.add("Agent Resource Added");
        pamAuditConstants.add("Agent Installation Failed");
        pamAuditConstants.add("Agent Installed");
        pamAuditConstants.add("Agent Modules Modified");
        pamAuditConstants.add("Kubernetes Cluster Added");
        pamAuditConstants.add("Kubernetes Cluster Deleted");
        pamAuditConstants.add("Kubernetes Cluster Modified");
        pamAuditConstants.add("Access Policy Added");
        pamAuditConstants.add("Access Policy Modified");
        pamAuditConstants.add("Access Policy Approved");
        pamAuditConstants.add("Access Policy Rejected");
        pamAuditConstants.add("Access Policy Deleted");
        pamAuditConstants.add("Zero Trust Violation");
        pamAuditConstants.add("Resource Trust Score Configuration");
        pamAuditConstants.add("Resource Trust Score Weightage");
        pamAuditConstants.add("User Trust Score Configuration");
        pamAuditConstants.add("User Trust Score Weightage");
        pamAuditConstants.add("User Trust Score");
        pamAuditConstants.add("Resource Trust Score");
        pamAuditConstants.add("User Agent Configured");
        pamAuditConstants.add("Application Details Modified");
        return pamAuditConstants;
    }

    /**
     * Returns, per audit configuration CONF_ID, a one-entry map from the translated operation
     * label to its audits-feed flag, for enabled audits of the given type and category.
     */
    public static LinkedHashMap<Long, HashMap<String, Boolean>> getAuditOperationTypeForAuditsFeed(String auditType, String category, String userName) throws Exception {
        // Labels are matched and sorted in this user's language.
        String langId = I18NUtil.getLanguageId(userName);
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_LanguageMapping"));
        Column selColumn = new Column("Ptrx_LanguageMapping", "*");
        query.addSelectColumn(selColumn);
        query.addSelectColumn(new Column("Ptrx_AuditConfiguration", "*"));
        // Comparator 0 tests equality; below, 12 and 13 test that the translated text contains or
        // does not contain a word, and 8 tests membership in an array.
        Criteria crit = new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType, 0);
        // Join type 2 is an inner join, so only language rows whose base text equals a configured
        // operation type are returned.
        Join join = new Join("Ptrx_LanguageMapping", "Ptrx_AuditConfiguration", new String[]{"BASELANGUAGE"}, new String[]{"OPERATION_TYPE"}, 2);
        query.addJoin(join);
        String[] otString = new String[AMP_OPERATION_TYPES.size()];
        // This copies the shared list at call time; the copy is used only by the RAM-only filter.
        otString = AMP_OPERATION_TYPES.toArray(otString);
        query.addSortColumn(new SortColumn(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), true));
        if ("Account".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Account", 12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 13));
        } else if ("Password".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 12));
            // Each and/or wraps the whole criterion built so far, so these alternatives are ORed
            // with the combined audit-type-and-Password test rather than nested under the
            // audit-type test.
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "License", 12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "File", 12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Key", 12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Certificate", 12));
        } else if ("Resource".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Resource", 12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Resource Group", 13));
        } else if ("ResourceGroup".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Resource Group", 12));
        } else if ("Connection".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Connection", 12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Connection Group", 13));
        } else if ("ConnectionGroup".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Connection Group", 12));
        } else if ("Session".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Session", 12));
        } else if ("General".equals(category) && "ResourceAudit".equals(auditType)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Account", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Resource", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Session", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "License", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Key", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Certificate", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "File", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Connection", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Connection Group", 13));
        } else if ("User".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User", 12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User Group", 13));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Ownership", 12));
            // This audit-type test is ANDed onto the whole chain above, so it also binds the
            // Password and Ownership alternatives added by or.
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), "UserAudit", 0));
        } else if ("UserGroup".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User Group", 12));
        } else if ("UserAudit".equals(auditType) && "Organization".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "ISMSPAUDITTYPE"), true, 0));
        } else if ("UserAudit".equals(auditType) && "General".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Role", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Ownership", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "ISMSPAUDITTYPE"), false, 0));
        } else if ("Role".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Role", 12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User Group", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Ownership", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), "UserAudit", 0));
        }
        // These tests wrap every branch above, OR alternatives included. A null or unmatched
        // category, or General with an audit type other than ResourceAudit or UserAudit, adds no
        // category filter at all.
        crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), langId, 0));
        crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "ISAUDIT"), true, 0));
        if (FeatureEditionMapper.isRAMOnly()) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), otString, 8));
        }
        query.setCriteria(crit);
        DataObject auditDO = PersistenceHandler.persistence.get(query);
        Iterator<?> it = auditDO.getRows("Ptrx_LanguageMapping");
        // The LinkedHashMap keeps rows in the order getRows returns them, which the sort on
        // translated text is meant to set.
        LinkedHashMap<Long, HashMap<String, Boolean>> auditMap = new LinkedHashMap<>();
        while (it.hasNext()) {
            Row languageRow = (Row) it.next();
            String translatedType = (String) languageRow.get("TRANSLATEDLANGUAGE");
            Row auditConfiguration = auditDO.getRow("Ptrx_AuditConfiguration", languageRow);
            Boolean isChecked = false;
            Long conf_Id = (Long) auditConfiguration.get("CONF_ID");
            // A null ISAUDITSFEED counts as not checked.
            isChecked = auditConfiguration.get("ISAUDITSFEED") != null ? (Boolean) auditConfiguration.get("ISAUDITSFEED") : false;
            HashMap<String, Boolean> baseLanguageAndCheckedMap = new HashMap<>();
            baseLanguageAndCheckedMap.put(translatedType, isChecked);
            // A repeated CONF_ID keeps its first position in the LinkedHashMap but takes the later
            // value.
            auditMap.put(conf_Id, baseLanguageAndCheckedMap);
        }
        return auditMap;
    }

    /**
     * Returns the number of active sessions, either overall or for one role, where Super
     * Administrator is a special case.
     */
    public static int getLoggedInUserCount(boolean isRole, String roleName) throws Exception {
        Table baseTable = new Table("AaaAccSession", "AaaAccSession");
        SelectQuery query = new SelectQueryImpl(baseTable);
        // This counts session rows, so an account with two active sessions counts twice.
        Column accountIdCountColumn = Column.getColumn("AaaAccSession", "ACCOUNT_ID").count();
        // -5 is java.sql.Types.BIGINT.
        accountIdCountColumn.setType(-5);
        query.addSelectColumn(accountIdCountColumn);
        query.setCriteria(
                new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0)
        );
        // With isRole false, the base query counts every active session whatever the role, and
        // roleName is ignored.
        if (isRole) {
            if ("Super Administrator".equals(roleName)) {
                // Handling for Super Admin.
                query = new SelectQueryImpl(baseTable);
                // A new query keeps a second count column and the base criteria off it. The chain
                // runs from session to account to login to Ptrx_SuperAdmin, so super
                // administrators are found by the ISSUPERADMIN flag, not by an AaaRole name.
                query.addJoin(new Join(baseTable, new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), Column.getColumn("AaaAccount", "ACCOUNT_ID"), 0), 2));
                query.addJoin(new Join(baseTable, new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
                query.addJoin(new Join(baseTable, new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_SuperAdmin", "USERID"), 0), 2));
                accountIdCountColumn = Column.getColumn("AaaAccSession", "ACCOUNT_ID").count();
                accountIdCountColumn.setType(-5);
                query.addSelectColumn(accountIdCountColumn);
                query.setCriteria(
                        new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0)
                                .and(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), true, 0))
                );
            } else {
                // Handling for rest of the roles.
                query = new SelectQueryImpl(baseTable);
                // Inner joins drop sessions whose account holds no authorized role; the role name
                // must match exactly.
                query.addJoin(new Join(baseTable, new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
                query.addJoin(new Join(baseTable, new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
                accountIdCountColumn = Column.getColumn("AaaAccSession", "ACCOUNT_ID").count();
                accountIdCountColumn.setType(-5);
                query.addSelectColumn(accountIdCountColumn);
                query.setCriteria(
                        new Criteria(Column.getColumn("AaaRole", "NAME"), roleName, 0)
                                .and(new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0))
                );
            }
        }
        int loggedInUserCount = 0;
        try (
                SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
                // Execute the generated Select Query
                DataSet dataSet = selectQueryUtil.execute(query);
        ) {
            while (dataSet.next()) {
                // A count with no grouping yields one row, so the loop keeps that single value;
                // the BIGINT column is read back as an int.
                loggedInUserCount = dataSet.getResultSetAdapter().getInt(1);
            }
        } catch (Exception exception) {
            // A failed execution is logged and the method returns 0, the same as when no session
            // is active.
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return loggedInUserCount;
    }

    /**
     * Returns the host names of the user's active sessions joined by " , ", or "-" when there are
     * none or the lookup fails; never null.
     */
    public static String getActiveSessionUserHost(Long userId) throws Exception {
        try {
            String userHostList = null;
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaAccSession"));
            Column col = new Column("AaaAccSession", "*");
            queryImpl.addSelectColumn(col);
            Join join = null;
            join = new Join("AaaAccSession", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
            queryImpl.addJoin(join);
            Criteria criteria = null;
            criteria = new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0);
            criteria = criteria.and(new Criteria(new Column("AaaAccSession", "STATUS"), "Active", 0));
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("AaaAccSession");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String userHost = (String) rw.get("USER_HOST_NAME");
                // A null host on the first row leaves the list unset, so the next row starts it
                // again; a null host on a later row is appended as the text "null".
                if (userHostList == null) {
                    userHostList = userHost;
                } else {
                    // Hosts are not deduplicated, so each session adds its own entry.
                    userHostList = userHostList + " , " + userHost;
                }
            }
            if (userHostList == null) {
                userHostList = "-";
            }
            return userHostList;
        } catch (Exception e) {
            return "-";
        }
    }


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
	
	/**
	 * Seeds mail templates, access control templates and audit configuration from the MSP i18n
	 * file. Each table is loaded only if the database holds no rows for it, so restarts do not add
	 * duplicates.
	 */
	public static void populateMspI18NData(boolean isFirstStart) throws Exception {

		// Stored UVHValues for this file are removed before the file is read again. Failures there
		// are only logged.
		clearUVHValues("/conf/PassTrix/passtrix-data-msp-i18n.xml");
		String homeDir = PasstrixliteUtil.getSystemProperty ("server.dir");
		DataObject confData = Xml2DoConverter.transform (homeDir + File.separator + "conf"+File.separator+"PassTrix" + File.separator + "passtrix-data-msp-i18n.xml");
		DataObject data = PersistenceHandler.getObjects("Ptrx_MailTemplate", null);
		boolean isUpdate	=	false;
		
		if (!data.containsTable("Ptrx_MailTemplate") && confData != null && confData.containsTable ("Ptrx_MailTemplate")) {
			Iterator itr = confData.getRows("Ptrx_MailTemplate");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				String message = (String) row.get("TEMPLATENAME");
				row.set("TEMPLATENAME", I18NUserUtil.getMsg(message));
				confData.updateRow (row); 
			}
			isUpdate	=	true;
		}
		
		data = PersistenceHandler.getObjects("Ptrx_AccesscontrolTemplate", null);
		if (!data.containsTable("Ptrx_AccesscontrolTemplate") && confData != null && confData.containsTable ("Ptrx_AccesscontrolTemplate")) {
			Iterator tempiter = confData.getRows("Ptrx_AccesscontrolTemplate");
			while (tempiter.hasNext()) {
				Row tempRow	=	(Row)tempiter.next();
				String message = (String)tempRow.get("MESSAGE");
				String tempName	=	(String)tempRow.get("TEMPLATENAME");
				String tempDes	=	(String)tempRow.get("TEMPLATEDESC");
				tempRow.set("TEMPLATENAME", I18NUserUtil.getMsg(tempName));
				tempRow.set("MESSAGE", I18NUserUtil.getMsg(message));
				tempRow.set("TEMPLATEDESC", I18NUserUtil.getMsg(tempDes));
				confData.updateRow(tempRow);
			}
			isUpdate	=	true;
		}
		// Matches the localized text and the raw key, so a row stored in either form counts as
		// already present and the file's rows are not localized again.
		Criteria cri	=	new Criteria(new Column("Ptrx_AuditConfiguration","OPERATION_TYPE"), I18NUtil.getMsg("java.PersistenceHandler.Resource_Added"), 0);
		cri		=	cri.or(new Criteria(new Column("Ptrx_AuditConfiguration","OPERATION_TYPE"), "java.PersistenceHandler.Resource_Added",0));
		data = PersistenceHandler.getObjects("Ptrx_AuditConfiguration",cri);
		if (!data.containsTable("Ptrx_AuditConfiguration") && confData != null && confData.containsTable ("Ptrx_AuditConfiguration")) {
			Iterator itr = confData.getRows("Ptrx_AuditConfiguration");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				String message = (String) row.get("OPERATION_TYPE");
				row.set("OPERATION_TYPE", I18NUtil.getMsg(message));
				confData.updateRow (row); 
			}
			isUpdate	=	true;
		}
		String migrationStatus	=	PersistenceHandler.getMigrationStatus();
		// data still holds the Ptrx_AuditConfiguration lookup from above, so MSP org details are
		// updated only on a first start where no Resource_Added row was stored. The migration flag
		// is reset to "false" whenever either condition holds.
		if (( (!data.containsTable("Ptrx_AuditConfiguration") && confData != null && isFirstStart) || "true".equals(migrationStatus))) {
			if (!data.containsTable("Ptrx_AuditConfiguration") && confData != null && isFirstStart) {
				OrganizationUtil.getInstance().updateMSPOrgDetails();
			}
			PersistenceHandler.setMigrationStatus("false");
		}
		if (isUpdate) {
			// The whole transformed file is added in one call, covering every table it holds, and
			// only when at least one table was localized above.
			DataAccess.add(confData);
		}
	}
	
	public static void populateOrgData() throws Exception {
		 String homeDir = PasstrixliteUtil.getSystemProperty ("server.dir");
         String filePath = File.separator + "conf"+File.separator+"PassTrix" + File.separator + "passtrix-data-org.xml";
         boolean isUpdate = false;
         
         clearUVHValues("/conf/PassTrix/passtrix-data-org.xml");
         
         DataObject confData = Xml2DoConverter.transform (homeDir + filePath);
   
         DataObject data = PersistenceHandler.getObjects("AaaPasswordRule", null);
         // Rule names are localized only when the file has both AaaPasswordRule and
         // Ptrx_PasswordRule and the database has no password rule yet.
         if (!data.containsTable("AaaPasswordRule") && confData.containsTable("AaaPasswordRule") && confData.containsTable ("Ptrx_PasswordRule")) {
             Iterator itr = confData.getRows("Ptrx_PasswordRule");
             while (itr.hasNext()) {
                 Row row = (Row) itr.next();
                 String message = (String) row.get("PASSWDRULENAME");
                 row.set("PASSWDRULENAME", I18NUserUtil.getMsg(message));
                 confData.updateRow (row);
         }
         isUpdate   =   true;
         }
         Long orgRootNode = MSPUtil.getRootNodeIdForOrg(); 
         // MSP criteria are skipped, so the check spans all orgs. The group counts as present only
         // if its GROUPID equals the org root node id.
         data = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup",new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), orgRootNode, 0));   
          if (!data.containsTable("Ptrx_ResourceGroup") && confData != null && confData.containsTable ("Ptrx_ResourceGroup")) {
             Iterator itr = confData.getRows("Ptrx_ResourceGroup");
             while (itr.hasNext()) {
                 Row row = (Row) itr.next();
                 String name = (String) row.get("GROUPNAME");
                 row.set("GROUPNAME", I18NUserUtil.getMsg(name));
                 row.set("GROUPDESC", orgRootNode);
                 confData.updateRow (row);
             }
            isUpdate   =   true;
         }
         if (isUpdate) {
             DataAccess.add(confData);
             // The root node id is recorded only when rows were added, keeping it paired with the
             // stored group.
             MSPUtil.updateOrgRootNodeId(orgRootNode);
         }
	}

	
	/**
	 * Does nothing when no ConfFile row matches the path. A failed delete is logged at INFO and
	 * not rethrown.
	 */
	public static void clearUVHValues(String filePathUrl) {
		Long fileId = getConfFileId(filePathUrl);
		if(fileId != null) {
			Criteria criteria = new Criteria(new Column("UVHValues","FILEID"), fileId, 0);
			try {
				DataAccess.delete(criteria);
				log.info(" UVHValues CLEARED for " + filePathUrl);
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
			}
		}
	}
	/**
	 * Returns the FILEID of the first matching ConfFile row, or null when nothing matches or the
	 * lookup throws.
	 */
	public static Long getConfFileId(String filePathUrl) {
		Long fileId = null;
		try {
			Criteria criteria = new Criteria(new Column("ConfFile","URL"), filePathUrl, 11);
		
			DataObject obj = DataAccess.get("ConfFile", criteria);
			if (obj != null && obj.containsTable("ConfFile")) {
				Row confRow = obj.getFirstRow("ConfFile");
				fileId = (Long) confRow.get("FILEID");
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return fileId;
	}
	
	
	
	/**
	 * True if a login row exists for USER_ID 1 or 2. One of the two is enough.
	 */
	public static boolean isDefaultUserExists() throws Exception{
		boolean isExists	=	false;
		Criteria criteria	=	new Criteria(new Column("AaaUser", "USER_ID"), "1", 0);
		criteria			=	criteria.or(new Criteria(new Column("AaaUser", "USER_ID"), "2", 0));
		DataObject dataObj	=	PersistenceHandler.getObjects("AaaLogin", criteria);
		if(dataObj.containsTable("AaaLogin")){
			isExists	=	true;
		}
		return isExists;
	}
	
	/**
	 * Falls back to "System" when no NOTIFYSCHEDULE row exists or the query fails. With several
	 * rows, the last one read wins.
	 */
	public static String getNotifyScheduleCreatedBy() throws Exception {
		String userName	=	"System";
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Configuration"));
			Column column = new Column("Ptrx_Configuration","*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Configuration","CONFKEY"), "NOTIFYSCHEDULE", 0);
			queryImpl.setCriteria(criteria);
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			Iterator iterator = obj.getRows("Ptrx_Configuration");
			while(iterator.hasNext()) {
				Row row = (Row) iterator.next();
				userName	=	(String) row.get("CONFVALUE");
			}
		}
		catch (Exception ex) {
			log.log(Level.FINEST, ex.getMessage(), ex);
		}
		return userName;
	}
	
	/**
	 * Adds or removes column index 111 ("Scope") in the ACViewUserList column configuration.
	 * Adding happens only if the column is absent and removing only if it is present, so repeated
	 * calls leave one copy at most.
	 */
	public static void setScopeColumnVisible(boolean bool) throws Exception {
    	Table baseTable 	= new Table("ViewConfiguration");
		SelectQuery query 	= new SelectQueryImpl(baseTable);
		Column col 			= new Column("ViewConfiguration","*");
		query.addSelectColumn(col);

		String[] vName	= {"VIEWNAME_NO"};
		String[] name	= {"NAME"};

		Column col3		= new Column("ACTableViewConfig", "*");
		query.addSelectColumn(col3);
		query.addJoin(new Join("ViewConfiguration","ACTableViewConfig", vName, name, 2));

		String[] configname	= {"CONFIGNAME"};
		String[] columnconfiglist	= {"COLUMNCONFIGLIST"};

		Column col2	= new Column("ACColumnConfiguration","*");
		query.addSelectColumn(col2);
		query.addJoin(new Join("ACTableViewConfig","ACColumnConfiguration", columnconfiglist,configname,2));



		Column col1				= new Column("ViewConfiguration","VIEWNAME");
		Criteria crit 			= new Criteria(col1, "ACViewUserList", 0);

		Criteria crit1 			= new Criteria(new Column("ACColumnConfiguration", "COLUMNINDEX"), new Integer(111), 0);
		query.setCriteria(crit);
		DataObject dataObj		= PersistenceHandler.persistence.get(query);
		Row row					= dataObj.getRow("ACColumnConfiguration", crit1);
		// The new column joins the configuration of the first ACColumnConfiguration row found for
		// the view. With no such row this is null.
		Long cfgName			= (Long)dataObj.getFirstValue("ACColumnConfiguration", "CONFIGNAME");
		if(bool) {
			if(row == null) {
				row        = new Row("ACColumnConfiguration");
				row.set("CONFIGNAME",cfgName);
				row.set("COLUMNINDEX",new Integer(111));
				row.set("COLUMNALIAS", "Scope");
				row.set("DISPLAYNAME", "Scope");
				row.set("VISIBLE", Boolean.TRUE);
				row.set("SORTENABLED", Boolean.FALSE);
				row.set("SEARCHENABLED", Boolean.FALSE);
				row.set("MENUID", "AuditScopeMenu");
				String payLoad  = "{\"tableCellView\":\"App.AuditScopeView\"}";
				row.set("ISEXPORTABLE", false);
				row.set("PROPERTIES",payLoad);
				dataObj.addRow(row);
			}
		} else {
			if(row != null) {
				dataObj.deleteRow(row);
			}
		}
		// The update runs even when nothing was added or removed.
		PersistenceHandler.update(dataObj);
	}
	
	public static void auditConfigChanges(String auditType, String[] audit, String[] notify, String[] snmptrapNotify,String[] syslogNotify, 
	                                                                    String[] purge, String loginUser, String ipAddress) throws Exception {
	    // Replicates to every organization only when MSP is on, an org is bound to this thread and
	    // replication of the setting is enabled. Otherwise only the current org is audited.
	    if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && Replication.isAuditOperationTypeSettingReplicateEnabled()) {
	        OrganizationUtil.doThisForAllOrg(varArgs -> {
	            auditConfigChangesForOrg(auditType, audit, notify, snmptrapNotify, syslogNotify, purge, loginUser, ipAddress);
	            return null;
	        });
	    } else {
	        auditConfigChangesForOrg(auditType, audit, notify, snmptrapNotify, syslogNotify, purge, loginUser, ipAddress);
	    }
	}
	
	/**
	 * For each operation type of auditType, compares the stored status of each channel (AUDIT,
	 * EMAIL, SNMPTRAP, SYSLOG, PURGE) with the submitted list and writes one audit entry per
	 * change. A null array means no entry for that channel was checked, so every channel that is
	 * currently enabled is recorded as disabled.
	 */
	public static void auditConfigChangesForOrg(String auditType, String[] audit, String[] notify, String[] snmptrapNotify,
                                    String[] syslogNotify, String[] purge, String loginUser, String ipAddress) throws Exception{
		 ArrayList operationTypeList	=	getOperationType(auditType);
		 
		 ArrayList<String> auditNotifyList	=	getConvertedAuditList(audit);
		 ArrayList<String> emailNotifyList	=	getConvertedAuditList(notify);
		 ArrayList<String> snmpNotifyList	=	getConvertedAuditList(snmptrapNotify);
		 ArrayList<String> syslogNotifyList	=	getConvertedAuditList(syslogNotify);
		 ArrayList<String> purgeList		=	getConvertedAuditList(purge);
		 
		 // Each operation type is checked across all five channels before the next one, so entries
		 // come out grouped by operation type.
		 for(int i=0;i<operationTypeList.size();i++) { 	
			 String operationType	=	 (String)operationTypeList.get(i);
			 boolean auditStatus = getAuditStatus(operationType, auditType, "AUDIT");
			 boolean emailAuditStatus = getAuditStatus(operationType, auditType, "EMAIL");
			 boolean snmpTrapAuditStatus = getAuditStatus(operationType, auditType, "SNMPTRAP");
			 boolean syslogAuditStatus = getAuditStatus(operationType, auditType, "SYSLOG");
			 boolean purgeAuditStatus = getAuditStatus(operationType, auditType, "PURGE");
			 String reason = "";
			 if(audit!=null){
				// Lists are matched against the lower-cased operation type, so entries that are
				// not lower case never match and read as "not selected".
				if(!auditStatus && auditNotifyList.contains(operationType.toLowerCase())) {
					 reason	=	I18NUserUtil.getMsg("java.AuditUtils.__has_been_enabled", operationType,I18NUserUtil.getMsg(".index.Audit"));
				} else if(auditStatus && !auditNotifyList.contains(operationType.toLowerCase())) {
					reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg(".index.Audit"));
				}
				// An empty reason means the stored and submitted states agree, so nothing is
				// audited for this channel.
				if(!"".equals(reason)) {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
				}
			}
			else if(auditStatus){
				reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg(".index.Audit"));
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
			}
			if(notify != null)
			{
				reason	=	"";
				if(!emailAuditStatus && emailNotifyList.contains(operationType.toLowerCase())) {
					 reason	=	I18NUserUtil.getMsg("java.AuditUtils.__has_been_enabled", operationType,I18NUserUtil.getMsg("java.ReportUtil.Email_Notification"));
				} else if(emailAuditStatus && !emailNotifyList.contains(operationType.toLowerCase())) {
					reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.ReportUtil.Email_Notification"));
				}
				if(!"".equals(reason)) {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
				}
			}
			else if(emailAuditStatus){
				reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.ReportUtil.Email_Notification"));
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
			}
			 if(snmptrapNotify != null)
				{
					reason	=	"";
					if(!snmpTrapAuditStatus && snmpNotifyList.contains(operationType.toLowerCase())) {
						 reason	=	I18NUserUtil.getMsg("java.AuditUtils.__has_been_enabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.SNMP_Trap"));
					} else if(snmpTrapAuditStatus && !snmpNotifyList.contains(operationType.toLowerCase())) {
						reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.SNMP_Trap"));
					}
					if(!"".equals(reason)) {
						PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
					}
				}
				else if(snmpTrapAuditStatus){
					reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.SNMP_Trap"));
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
				}
			 // Syslog changes are recorded only while syslog is configured, in both branches, so
			 // toggles made without a syslog target leave no audit entry.
			 if(syslogNotify != null && EventLoggingUtils.isSyslogConfigured()) {
				reason	=	"";
				if(!syslogAuditStatus && syslogNotifyList.contains(operationType.toLowerCase())) {
					 reason	=	I18NUserUtil.getMsg("java.AuditUtils.__has_been_enabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.Syslog_Message"));
				} else if(syslogAuditStatus && !syslogNotifyList.contains(operationType.toLowerCase())) {
					reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.Syslog_Message"));
				}
				if(!"".equals(reason)) {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
				}
			}
			else if(syslogAuditStatus && EventLoggingUtils.isSyslogConfigured()){
				reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.Syslog_Message"));
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
			}
			 if(purge != null)
				{
					reason	=	"";
					if(!purgeAuditStatus && purgeList.contains(operationType.toLowerCase())) {
						 reason	=	I18NUserUtil.getMsg("java.AuditUtils.__has_been_enabled", operationType,I18NUserUtil.getMsg("purgeaudit.operation"));
					} else if(purgeAuditStatus && !purgeList.contains(operationType.toLowerCase())) {
						reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("purgeaudit.operation"));
					}
					if(!"".equals(reason)) {
						PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
					}
				}
				else if(purgeAuditStatus){
					reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("purgeaudit.operation"));
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
				}
		 }// ends of for loop
	} // ends of method
	
	/**
	 * Same as the full overload with no account name.
	 */
	public static void populateAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, boolean addAuditNow, String auditType) throws Exception
        {
    		populateAudit(sysName, userName, loginUser, ipAddress, type, reason, addAuditNow, auditType, null);
        }

	public static void populateAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, boolean addAuditNow, String auditType, String acctName) throws Exception
	{
		// When true, the entry is written on this thread. Otherwise the same values are handed to
		// a ResourceAuditJob posted through the threads API.
		if (addAuditNow)
		{
            PersistenceHandler.resourceAudit(sysName,acctName, loginUser, ipAddress, type, reason,userName);
		}
		else
		{
			PMPJSON jsonProperties = new PMPJSON();
			jsonProperties.put("RESOURCE_NAME", sysName);
			jsonProperties.put("SHARED_USER_NAME", userName);
			// The field names cross over. userName goes to SHARED_USER_NAME and acctName goes to
			// USER_NAME, matching the argument order of resourceAudit above.
			jsonProperties.put("USER_NAME", acctName);
			jsonProperties.put("LOGIN_USER_ID",loginUser);
			jsonProperties.put("IPADDRESS",ipAddress);
			jsonProperties.put("TYPE", type);
			jsonProperties.put("REASON", reason);
			ResourceAuditJob resourceAuditJob = new ResourceAuditJob(jsonProperties);
	    	PasstrixAPIFactory.getThreadsApi().postNewJob(resourceAuditJob, 5L);
		}
	}
	
	 /**
	  * Returns 0 when no session row matches. If several match, the last row read wins.
	  */
	 public static Long getAccIdFromSessionId(Long sessionId) throws Exception
	    {
	         Long accId = new Long(0l);
	         Table t = new Table("AaaAccSession");
	         SelectQuery sq = new SelectQueryImpl(t);
	         Column c = new Column("AaaAccSession","ACCOUNT_ID");
	         sq.addSelectColumn(c);
	         c = new Column("AaaAccSession","SESSION_ID");
	         sq.addSelectColumn(c);
	         Criteria cr = new Criteria(c,sessionId,0);
	         sq.setCriteria(cr);
	         DataObject dob = PersistenceHandler.persistence.get(sq);
	         Iterator it = dob.getRows("AaaAccSession");
	         while(it.hasNext())
	         {
	                 Row rw = (Row)it.next();
	                 accId = (Long)rw.get("ACCOUNT_ID");
	         }
	         return accId;
	    }

	//---------------return same JSONObject with Search and filters using coming from UI---------------------------------

	 public static JSONObject getSessionList(Long fromDateLong, Long toDateLong, Long offSet, String lastDateInArray,String username) throws Exception
		{

			// No search and no status or concurrency filter.
			return getSessionList(fromDateLong, toDateLong, offSet,lastDateInArray,false,null,username,null,null);
		}

     public static JSONObject getSessionList(Long fromDateLong, Long toDateLong, Long offSet, String lastDateInArray, String username, String status, String concurrency) throws Exception
        {
                // Status and concurrency filters without search.
                return getSessionList(fromDateLong, toDateLong, offSet,lastDateInArray,false,null,username, status, concurrency);
        }

    public static JSONObject getSessionList(Long fromDateLong, Long toDateLong, Long offSet, String lastDateInArray,Boolean searchTrue,String searchValue,String username)throws Exception{

            // Search without status or concurrency filters.
            return getSessionList(fromDateLong, toDateLong, offSet, lastDateInArray, searchTrue, searchValue, username, null, null);
        }

    public static JSONObject getSessionList(Long fromDateLong, Long toDateLong, Long offSet, String lastDateInArray,Boolean searchTrue,String searchValue,String username,String status, String concurrency)throws Exception{

		String UserSessionsTable = MSPUtil.getUserSessionsTableName();
		
		// Stale sessions are updated only when the first page is requested, so later pages read
		// the same state.
		if(offSet == 0)
		{
		    UserSessionManager.getInstance().updateInactiveSessions(UserSessionsTable);
        }
        
		Timestamp fromDate = new Timestamp(fromDateLong);
		Timestamp toDate = new Timestamp(toDateLong);
		JSONObject listObj = new JSONObject();
		JSONArray listArray = new JSONArray();
		Long rowCount = 0L;
		DateFormat dateFormatFromTimestamp = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat dateFormatFinal = new SimpleDateFormat("MMM dd, yyy");
		DateFormat timeFormatFinal = new SimpleDateFormat("hh:mm aaa");
		String lastDate;

		// With no carried-over date, the start of the range is used as the current day.
		if(lastDateInArray == null)
			lastDate = dateFormatFromTimestamp.format(fromDate).toString().substring(0,10);
		else
			lastDate = lastDateInArray;

		String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
		// The caller's own session id, resolved from the SSO cookie of the current request. It is
		// used to stop the caller from terminating their own session.
		Long sessionId=getSessionIdFromSSO(sessionSSO);
		String strQuery = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection conn = null;
		RelationalAPI relApi = null;
		String langID = I18NUtil.getLanguageId(username); 	 
		Long userID = PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessionId));	
		// Computed once for the caller. Terminating any listed session needs both the
		// UserSessionsTermination and Audit feature roles.
		Boolean terminateEnabled = PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("UserSessionsTermination").roleName) && PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("Audit").roleName);
		try
		{
			relApi = RelationalAPI.getInstance();
			conn = relApi.getConnection();

			String statusClause = "";
			String concurrencyClause = "";

			if(status != null && "active".equals(status)) {
				statusClause = " AND " +UserSessionsTable+ ".CLOSETIME IS NULL";
			}
			else if(status != null && "ended".equals(status)) {
				statusClause = " AND " +UserSessionsTable+ ".CLOSETIME IS NOT NULL";
			}

			// Detection logic changes as per concurrency scope
			// GLOBAL (or unset) = count all sessions regardless of type, add-ons excluded
			// any other scope = count web-to-web, mobile-to-mobile, RC-to-RC separately
			String mobileAgentString = "'" + I18NUserUtil.getMsg("java.GeneralTransformer.MobileApp") + "','" + "Android Device" + "','" + "iOS Device" + "'";
			String addonAgentString = "'" + I18NUserUtil.getMsg("java.GeneralTransformer.ChromeAddon") + "','" + I18NUserUtil.getMsg("java.GeneralTransformer.FirefoxAddon") + "','" + I18NUserUtil.getMsg("java.GeneralTransformer.IEAddon") + "','" + I18NUserUtil.getMsg("java.GeneralTransformer.EdgeAddon") + "'";
			String rcAgentString = "'" + I18NUserUtil.getMsg("java.clienttype.RemoteConnect") + "'";
			String nonWebAgents = mobileAgentString + "," + addonAgentString + "," + rcAgentString;
			String concurrentLoginScope = PMPUtils.getConfiguration("CONCURRENT_LOGIN_SCOPE");

			// A null, blank or GLOBAL scope (case-insensitive) selects global counting. Any other
			// value selects per-type counting.
			boolean isGlobal = concurrentLoginScope == null || concurrentLoginScope.trim().isEmpty() || "GLOBAL".equalsIgnoreCase(concurrentLoginScope);

			if(isGlobal) {
				// Global logic - concurrent = totalCount > 1
				String dupSubQuery = "(SELECT USERNAME FROM "+UserSessionsTable+" WHERE CLOSETIME IS NULL AND USER_AGENT NOT IN ("+addonAgentString+") GROUP BY USERNAME HAVING COUNT(*) > 1)";

				// The concurrency filter is applied only when the status is active or unset. With
				// "ended" it is ignored. The subqueries count only open sessions, so a closed
				// session never makes a user concurrent.
				if(concurrency != null && "yes".equals(concurrency) && ("active".equals(status) || status == null)) {
					concurrencyClause = " AND " +UserSessionsTable+ ".USERNAME IN " +dupSubQuery;
				}
				else if(concurrency != null && "no".equals(concurrency) && ("active".equals(status) || status == null)) {
					concurrencyClause = " AND " +UserSessionsTable+ ".USERNAME NOT IN " +dupSubQuery;
				}
			}
			else {
				// Type-wise logic - concurrent = webCount > 1 OR mobileCount > 1 OR rcCount > 1
				// Sessions from different device types (web, mobile, RC) are NOT considered concurrent
				String webDupSubQuery = "(SELECT USERNAME FROM "+UserSessionsTable+" WHERE CLOSETIME IS NULL AND USER_AGENT NOT IN ("+nonWebAgents+") GROUP BY USERNAME HAVING COUNT(*) > 1)";
				String mobileDupSubQuery = "(SELECT USERNAME FROM "+UserSessionsTable+" WHERE CLOSETIME IS NULL AND USER_AGENT IN ("+mobileAgentString+") GROUP BY USERNAME HAVING COUNT(*) > 1)";
				String rcDupSubQuery = "(SELECT USERNAME FROM "+UserSessionsTable+" WHERE CLOSETIME IS NULL AND USER_AGENT IN ("+rcAgentString+") GROUP BY USERNAME HAVING COUNT(*) > 1)";

				if(concurrency != null && "yes".equals(concurrency) && ("active".equals(status) || status == null)) {
					// A user counts as concurrent if any one type has two or more open sessions.
					// One web session plus one mobile session does not count.
					concurrencyClause = " AND (" +UserSessionsTable+ ".USERNAME IN " +webDupSubQuery+ " OR " +UserSessionsTable+ ".USERNAME IN " +mobileDupSubQuery+ " OR " +UserSessionsTable+ ".USERNAME IN " +rcDupSubQuery+ ")";
				}
				else if(concurrency != null && "no".equals(concurrency) && ("active".equals(status) || status == null)) {
					// "no" requires the user to be absent from all three duplicate lists.
					concurrencyClause = " AND " +UserSessionsTable+ ".USERNAME NOT IN " +webDupSubQuery+ " AND " +UserSessionsTable+ ".USERNAME NOT IN " +mobileDupSubQuery+ " AND " +UserSessionsTable+ ".USERNAME NOT IN " +rcDupSubQuery;
				}
			}

			String filterClauses = statusClause + concurrencyClause;

			if(searchTrue){
				// Wraps the value for a substring match on full name or username. For example,
				// "adm" becomes "%adm%".
				searchValue = "%"+searchValue+"%";

				if(PersistenceHandler.isPGSQL) {
					// PostgreSQL sorts NULLs first under DESC, so open sessions come before closed
					// ones. MSSQL uses a CASE expression and the other databases use "CLOSETIME IS
					// NULL DESC" for the same order.
					strQuery = "SELECT "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ? AND ("+UserSessionsTable+".FULLNAME LIKE ? OR "+UserSessionsTable+".USERNAME LIKE ?) ORDER BY "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC NULLS FIRST LIMIT 25 OFFSET ?";
				}
				else if(PersistenceHandler.isMSSQL) {
					strQuery = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY (CASE WHEN "+UserSessionsTable+".CLOSETIME IS NULL THEN 0 ELSE 1 END), "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC  ) AS rowNum, "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ? AND ("+UserSessionsTable+".FULLNAME LIKE ? OR "+UserSessionsTable+".USERNAME LIKE ?) ) AS SESSIONLIST WHERE SESSIONLIST.rowNum BETWEEN ? AND ?";
				}else {
					strQuery = "SELECT "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ? AND ("+UserSessionsTable+".FULLNAME LIKE ? OR "+UserSessionsTable+".USERNAME LIKE ?) ORDER BY "+UserSessionsTable+".CLOSETIME IS NULL DESC, "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC LIMIT 25 OFFSET ?";
				}

			}
			else {
				if(PersistenceHandler.isPGSQL) {
					strQuery = "SELECT "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ? ORDER BY "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC NULLS FIRST LIMIT 25 OFFSET ?";
				}
				else if(PersistenceHandler.isMSSQL) {
					strQuery = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY (CASE WHEN "+UserSessionsTable+".CLOSETIME IS NULL THEN 0 ELSE 1 END), "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC  ) AS rowNum, "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ?) AS SESSIONLIST WHERE SESSIONLIST.rowNum BETWEEN ? AND ?";
				}else{

					strQuery = "SELECT "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ? ORDER BY "+UserSessionsTable+".CLOSETIME IS NULL DESC, "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC LIMIT 25 OFFSET ?";

				}

			}
			// Append status/concurrency filter to actual data fetch
			if(filterClauses.length() > 0 && strQuery != null) {
				if(searchTrue) {
					// Each replace target must match the query text above exactly, down to
					// spacing; if a query is reworded so the target no longer appears, replace()
					// changes nothing and the status and concurrency filters are silently dropped.
					// In search queries the filters go between the date range and the name match.
					strQuery = strQuery.replace("BETWEEN ? AND ? AND (" +UserSessionsTable+ ".FULLNAME", "BETWEEN ? AND ?" +filterClauses+ " AND (" +UserSessionsTable+ ".FULLNAME");
				}
				else if(PersistenceHandler.isMSSQL) {
					// The MSSQL non-search query ends its inner WHERE with "BETWEEN ? AND ?)", so
					// the filters go inside the subquery, before ROW_NUMBER paging is applied.
					strQuery = strQuery.replace("BETWEEN ? AND ?)", "BETWEEN ? AND ?" +filterClauses+ ")");
				}
				else {
					// The PostgreSQL and other non-search queries go straight from the date range
					// to ORDER BY, so the filters are inserted before it.
					strQuery = strQuery.replace("BETWEEN ? AND ? ORDER", "BETWEEN ? AND ?" +filterClauses+ " ORDER");
				}
			}

			if(strQuery != null)
			{ 
				ps = conn.prepareStatement(strQuery);	
				// Parameters 1 and 2 are always the date range. Search adds the two LIKE values at
				// 3 and 4, which pushes the paging values to 5 (and 6 on MSSQL).
				ps.setTimestamp(1,fromDate);
				ps.setTimestamp(2,toDate);
				if(searchTrue)
				{
					ps.setString(3,searchValue);
					ps.setString(4,searchValue);
					if(PersistenceHandler.isMSSQL)
					{
						// MSSQL pages by 1-based row numbers instead of LIMIT/OFFSET, so offset 50
						// gives rows 51 to 75, the same 25 rows as LIMIT 25 OFFSET 50.
						ps.setLong(5,offSet+1);
						ps.setLong(6,offSet+25);
					}
					else
					{
						ps.setLong(5,offSet);
					}
				}
				else
				{
					if(PersistenceHandler.isMSSQL)
					{
						ps.setLong(3,offSet+1);
						ps.setLong(4,offSet+25);
					}
					else
					{
						ps.setLong(3,offSet);
					}
				}
				rs = ps.executeQuery();
				if (rs.next()) 
				{
					do 
					{
						String userName;
						String fullName;
						Timestamp openTime;
						Timestamp closeTime;
						Long sessoinid;
						String role;

						// MSSQL results carry the extra rowNum column first
						if(PersistenceHandler.isMSSQL)
						{
							// On MSSQL, SELECT * returns rowNum as column 1, so every field shifts
							// right by one.
							sessoinid = rs.getLong(2);
							userName = rs.getString(3);
							fullName = rs.getString(4);
							openTime = rs.getTimestamp(5);							
							closeTime = rs.getTimestamp(6);
							role = rs.getString(7);
						}
						else
						{
							sessoinid = rs.getLong(1);
							userName = rs.getString(2);
							fullName = rs.getString(3);
							openTime = rs.getTimestamp(4);							
							closeTime = rs.getTimestamp(5);
							role = rs.getString(6);
						}
						JSONObject sessionObj=new JSONObject();
						// Timestamp.toString() starts with yyyy-MM-dd, the same form as lastDate.
						// When the day changes, a header row with only the date is added before
						// the session row. lastDate is returned to the client and sent back as
						// lastDateInArray, so a day that spans two pages gets only one header.
						if(openTime.toString().substring(0,10).equals(lastDate))
						{
							sessionObj.put("isNewDate",false);
							sessionObj.put("sessionid",sessoinid);
							sessionObj.put("username",PasstrixliteUtil.encodeHTML(userName));
							// Names and roles longer than 30 characters are cut to 30 characters
							// plus "..." before HTML encoding, so an encoded entity is never
							// split.
							sessionObj.put("fullName", (fullName.length() > 30)?PasstrixliteUtil.encodeHTML(fullName.substring(0,30) +"..."):PasstrixliteUtil.encodeHTML(fullName));
							sessionObj.put("role", (role.length() > 30)?PasstrixliteUtil.encodeHTML(role.substring(0,30) +"..."):PasstrixliteUtil.encodeHTML(role));
							sessionObj.put("openDate",dateFormatFinal.format(openTime));
							sessionObj.put("opentime",timeFormatFinal.format(openTime).toString());
							// A session is shown as ACTIVE only if CLOSETIME is null and
							// checkSessionAvailability also confirms it. A null CLOSETIME without
							// that confirmation is shown as "NA".
							if((closeTime == null || closeTime.toString().isEmpty()) && isSessionActive(sessoinid)){
                              Long currentUserOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userID);
                              Long sessionUserOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessoinid)));
                              sessionObj.put("closetime","ACTIVE");
                              sessionObj.put("isActiveClass","sesactive");
                              sessionObj.put("closetimeStyle","sesactive-color");
                              // Even with both roles, the caller cannot terminate their own
                              // current session or a session of a user in another organization.
                              sessionObj.put("terminateEnabled", terminateEnabled?(!sessoinid.equals(sessionId) && currentUserOrgId.equals(sessionUserOrgId)):false);	
							} else {
								sessionObj.put("closetime", (closeTime != null && !closeTime.toString().isEmpty())?timeFormatFinal.format(closeTime).toString():"NA");
								sessionObj.put("isActiveClass","sesdisable");
								sessionObj.put("closetimeStyle","");
								sessionObj.put("terminateEnabled", false);	
							}
						}
						else
						{					
							JSONObject sessionCatObj=new JSONObject();
							sessionCatObj.put("isNewDate",true);
							lastDate = openTime.toString().substring(0,10);
							sessionCatObj.put("sessionid","");
							sessionCatObj.put("username","");
							sessionCatObj.put("fullName", "");
							sessionCatObj.put("role", "");
							sessionCatObj.put("openDate",dateFormatFinal.format(openTime));
							sessionCatObj.put("opentime","");
							sessionCatObj.put("closetime","");
							listArray.put(sessionCatObj);
							sessionObj.put("isNewDate",false);
							sessionObj.put("sessionid",sessoinid);
                            sessionObj.put("username",PasstrixliteUtil.encodeHTML(userName));
                            sessionObj.put("fullName",(fullName.length() > 30)?PasstrixliteUtil.encodeHTML(fullName.substring(0,30) +"..."):PasstrixliteUtil.encodeHTML(fullName));
                            sessionObj.put("role",(role.length() > 30)?PasstrixliteUtil.encodeHTML(role.substring(0,30) +"..."):PasstrixliteUtil.encodeHTML(role));
							sessionObj.put("openDate",dateFormatFinal.format(openTime));
							sessionObj.put("opentime",timeFormatFinal.format(openTime).toString());
							if((closeTime == null || closeTime.toString().isEmpty()) && isSessionActive(sessoinid))
							{
								Long currentUserOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userID);
								Long sessionUserOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessoinid)));								
								sessionObj.put("closetime","ACTIVE");
								sessionObj.put("isActiveClass","sesactive");
								sessionObj.put("closetimeStyle","sesactive-color");
								sessionObj.put("terminateEnabled", terminateEnabled?(!sessoinid.equals(sessionId) && currentUserOrgId.equals(sessionUserOrgId)):false);
							}
							else
							{  
								sessionObj.put("closetime", (closeTime != null && !closeTime.toString().isEmpty())?timeFormatFinal.format(closeTime).toString():"NA");
								sessionObj.put("isActiveClass","sesdisable");
								sessionObj.put("closetimeStyle","");
								sessionObj.put("terminateEnabled", false);								
							}
						}						
						listArray.put(sessionObj);
						rowCount++;
					}while (rs.next());

					listObj.put("rowCount",rowCount);
					// URL-encoded so the date can be sent back as lastDateInArray for the next
					// page.
					listObj.put("lastDateInArray",PasstrixliteUtil.encodeURL(lastDate));
					listObj.put("listArray",listArray);
				}
				else
				{
					// A page with no rows returns null rather than an empty list, the same result
					// as a query error, so callers must handle null.
					return null;
				}
			}
			else
			{

				return null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and reported as null. The finally block still closes the
			// result set, statement and connection.
			return null;
		} 
		finally 
		{
			if(rs!=null)
			{
				rs.close();
			}
			if(ps!=null)
			{
				ps.close();
			}
			if(conn!=null)
			{
				conn.close();
			}
		}	
		return listObj;
	}	



	public static Boolean isSessionActive(Long sessionId) throws Exception{

		return checkSessionAvailability(sessionId);

	}
	
	
	public static JSONObject getSearchSessionList(Long fromDateLong, Long toDateLong, Long offSet, String lastDateInArray,String searchValue, String username) throws Exception
	{

		// Search variant of the full overload, with no status or concurrency filter.
		return getSessionList(fromDateLong, toDateLong, offSet,lastDateInArray,true,searchValue,username,null,null);
	}

	/* utilities to provide search list of sessions */
	public static JSONObject getSearchSessionList(Long startDate, Long endDate, Long offSet, String lastDateInArray, String searchValue, String userName, String status, String concurrency) throws Exception {
		// Search is the only difference from the plain session list.
		return getSessionList(startDate, endDate, offSet, lastDateInArray, true, searchValue, userName, status,concurrency);
	}
	/* gets icon for the operation type
	 * audit icons
	 */
	public static String getOperationTypeIcon(String operationType) throws Exception {		
		String icon = null;
		try {
			Table t = new Table("Ptrx_AuditConfiguration");
			SelectQuery sq = new SelectQueryImpl(t);
			Column c = new Column("Ptrx_AuditConfiguration", "ICON");
			sq.addSelectColumn(c);
			c = new Column("Ptrx_AuditConfiguration", "CONF_ID");
			sq.addSelectColumn(c);
			c = new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE");
			sq.addSelectColumn(c);
			Criteria cr = new Criteria(c,operationType,2);	
			sq.setCriteria(cr);
			DataObject dob = PersistenceHandler.persistence.get(sq);
			Row rw = dob.getRow("Ptrx_AuditConfiguration");
			// Only one row is read. An operation type without a configured row gets the default
			// icon.
			if(rw!=null)
				icon = (String)rw.get("ICON");
			else
				icon = "icon-audit";
		} catch(Exception e) {
			// On a query failure the exception is printed and null is returned.
			e.printStackTrace();
		}
		return icon;
	}

	/* generates the audit */
	public static String parseUserSessionAudit(String operationType, String userName, String loginName, String resourceName, String reason, String name) throws Exception {
		// operationType must not be null. A type not matched below keeps its own text, and then
		// only the reason is appended.
		String audit = operationType;
		if(operationType.equals(AuditConstants.userSessionTerminated))  {
			if(name != null) {							
				audit = name + " " + audit;				
			}
		}else if(operationType.equals(AuditConstants.passwordRetrieved)){
			audit += " - Account: "+loginName ;
		}else if(operationType.equals(AuditConstants.resourceAdded)){
			audit = resourceName + " - "+ operationType;
		}else if(operationType.equals(AuditConstants.accountAdded)){
			audit = loginName + " - "+ operationType + " - Resource: "+resourceName;
		}else if(operationType.equals(AuditConstants.passwordChanged)){
			// Without a real resource name, the password change text stays unchanged.
			if (resourceName!=null && !"N/A".equals(resourceName)) {
				audit = audit + " - Account: " + loginName + " (" + resourceName + ")";
			}
		}else if(operationType.equals(AuditConstants.userAdded)){
			audit = userName + " - "+ operationType ;
		}else if(operationType.equals(AuditConstants.userDeleted)){
			audit = userName + " - "+ operationType ;
		}else if(operationType.equals(AuditConstants.passwordChangeFailed)){
			audit += " - Account: "+loginName + " (" + resourceName + ")";
		}else if(operationType.equals(AuditConstants.offlineAccessConfigured)){
			audit += " for "+userName;
		}else if(operationType.equals(AuditConstants.roleChanged)){
			audit = userName + " - "+audit;
		}else if(operationType.equals(AuditConstants.readWriteShareGiven)){
			if (resourceName!=null && !"N/A".equals(resourceName)) {
            audit += " - Resource:  "+resourceName+" - User: "+ name;
         }
		}else if(operationType.equals(AuditConstants.readOnlyShareGiven) || operationType.equals(AuditConstants.remoteAppOnlyShareGiven)){
			if (resourceName!=null && !"N/A".equals(resourceName)) {
            audit += " - Resource: "+resourceName+" - User: "+ name;
          }
		}else if(operationType.equals(AuditConstants.readOnlyShareRevoked)|| operationType.equals(AuditConstants.remoteAppOnlyShareRevoked)){
			if(resourceName != null && !"N/A".equals(resourceName)){
				audit+=" - Resource: "+resourceName+ " - User: "+ name;
			}
		}else if(operationType.equals(AuditConstants.resourceModified)){
			audit = resourceName + " - "+ audit;
		}else if(operationType.equals(AuditConstants.accountModified)){
			audit=  loginName+ " - "+operationType + " - Resource: "+resourceName;
		}
		// A reason containing anything shaped like an HTML tag is replaced by N/A.
		boolean containsHTMLString = reason!=null? reason.matches(".*\\<[^>]+>.*"):false;
		if(containsHTMLString) {
			reason = "N/A";
		}
		// A null reason, an empty reason or the literal text "null" all become N/A.
		return audit.concat(" - Reason: ").concat((reason!=null && !"".equals(reason) && !"null".equals(reason)) ? reason : "N/A");
	}

	/* gets audits for the session */
	public static JSONObject getUserSessionAudits(long loggedInUserId, Long sessionId, int curPage, int pageLength, String isHeaderReq, Boolean isSearch, String searchVal) throws Exception {
		// Returns one page of a session's audits together with the paging and action flags.
		// Returns null for an empty search or after a failure.
		String userSessionTableName = MSPUtil.getUserSessionsTableName();
		JSONObject resultObj = new JSONObject(), navigConfig = new JSONObject();
		JSONArray jArray = new JSONArray(), rangeList = new JSONArray();
		String userName, loginName, operationType, name, resourceName, reason, audit, query = null,iconName = null;
		DateFormat auditTime = new SimpleDateFormat("MMM dd, yyy hh:mm aaa");
		Timestamp accessedTime;
		int count = 0;
		String userAuditTableName = MSPUtil.getAuditTableName();
		// Rows to skip before this page. For example, page 3 with 25 rows per page gives 3*25-25 =
		// 50; page 1 always gives 0.
		Long offset = ((long)curPage * pageLength)-pageLength;
		Boolean showPrevPage = !(curPage==1);

		PreparedStatement ps = null;
		ResultSet dataSet = null;
		Connection conn = null;
		RelationalAPI relApi = null;

		// one extra row is fetched to tell whether a next page exists
		pageLength++ ;
		// Every variant includes the session's own audits. It also includes "User Session
		// Terminated" entries by the session's user on sessions that this session terminated, plus
		// PKIAudit rows filled with 'N/A'. All are ordered newest first.
		if(isSearch) {
			// Wrapping the value in % makes each LIKE a substring match. The value is bound as a
			// parameter, not spliced into the SQL.
			searchVal="%"+searchVal+"%";
			if(PersistenceHandler.isMSSQL){
				query = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY SESSIONAUDITS.LASTACCESSEDTIME DESC) AS rowNum, * FROM (("
						+ "SELECT Ptrx_AuditConfiguration.OPERATION_TYPE,"+userAuditTableName+".USERNAME,"+userAuditTableName+".LOGINNAME,"+userAuditTableName+".RESOURCENAME, "
						+ userAuditTableName+".LASTACCESSEDTIME, "+userAuditTableName+".REASON,"+userAuditTableName+".NAME FROM "+ userAuditTableName + " INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID="+ userAuditTableName + ".OPERATIONTYPE "
						+ "WHERE "+userAuditTableName+".SESSION_ID=? OR ( "+userAuditTableName+".LUSER IN ( "
						+ "SELECT "+userSessionTableName+".USERNAME FROM "+userSessionTableName+"  WHERE "+ userSessionTableName+ ".SESSION_ID=?) AND Ptrx_AuditConfiguration.OPERATION_TYPE IN "
						+ "('User Session Terminated') AND "+userAuditTableName+".SESSION_ID IN ( "
						+ "SELECT DISTINCT "+userSessionTableName+".SESSION_ID FROM "+userSessionTableName+" WHERE "+userSessionTableName+".TERMINATEDBY=? ))) "
						+ "UNION ALL (SELECT PKIAudit.OPERATIONTYPE, PKIAudit.USERNAME, 'N/A' AS LOGINNAME, 'N/A' AS RESOURCENAME, PKIAudit.OPERATIONAUDITTIME, 'N/A' AS REASON, 'N/A' AS NAME "
						+ "FROM PKIAudit WHERE PKIAudit.SESSION_ID=?  AND $msp_criteria )) AS SESSIONAUDITS WHERE "
						+ "SESSIONAUDITS.OPERATION_TYPE LIKE ? OR SESSIONAUDITS.USERNAME LIKE ? OR SESSIONAUDITS.LOGINNAME LIKE ? OR SESSIONAUDITS.RESOURCENAME LIKE ? "
						+ "OR SESSIONAUDITS.NAME LIKE ? OR SESSIONAUDITS.REASON LIKE ? ) AS Audits WHERE Audits.rowNum BETWEEN ? AND ?";
			} else {
				query = "SELECT * FROM (("
						+ "SELECT Ptrx_AuditConfiguration.OPERATION_TYPE,"+userAuditTableName+".USERNAME,"+userAuditTableName+".LOGINNAME,"+userAuditTableName+".RESOURCENAME, "
						+ userAuditTableName+".LASTACCESSEDTIME, "+userAuditTableName+".REASON,"+userAuditTableName+".NAME FROM "+ userAuditTableName + " INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID="+ userAuditTableName + ".OPERATIONTYPE "
						+ "WHERE "+userAuditTableName+".SESSION_ID=? OR ( "+userAuditTableName+".LUSER IN ( "
						+ "SELECT "+userSessionTableName+".USERNAME FROM "+userSessionTableName+"  WHERE "+ userSessionTableName+ ".SESSION_ID=?) AND Ptrx_AuditConfiguration.OPERATION_TYPE IN "
						+ "('User Session Terminated') AND "+userAuditTableName+".SESSION_ID IN ( "
						+ "SELECT DISTINCT "+userSessionTableName+".SESSION_ID FROM "+userSessionTableName+" WHERE "+userSessionTableName+".TERMINATEDBY=? ))) "
						+ "UNION ALL (SELECT PKIAudit.OPERATIONTYPE, PKIAudit.USERNAME, 'N/A' AS LOGINNAME, 'N/A' AS RESOURCENAME, PKIAudit.OPERATIONAUDITTIME, 'N/A' AS REASON, 'N/A' AS NAME "
						+ "FROM PKIAudit WHERE PKIAudit.SESSION_ID=? AND $msp_criteria )) AS SESSIONAUDITS WHERE "
						+ "SESSIONAUDITS.OPERATION_TYPE LIKE ? OR SESSIONAUDITS.USERNAME LIKE ? OR SESSIONAUDITS.LOGINNAME LIKE ? OR SESSIONAUDITS.RESOURCENAME LIKE ? "
						+ "OR SESSIONAUDITS.NAME LIKE ? OR SESSIONAUDITS.REASON LIKE ? ORDER BY SESSIONAUDITS.LASTACCESSEDTIME DESC LIMIT ? OFFSET ?";
			}
		} else {
			if(PersistenceHandler.isMSSQL){
				query = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY SESSIONAUDITS.LASTACCESSEDTIME DESC) AS rowNum, * FROM (("
						+ "SELECT Ptrx_AuditConfiguration.OPERATION_TYPE,"+userAuditTableName+".USERNAME,"+userAuditTableName+".LOGINNAME,"+userAuditTableName+".RESOURCENAME, "
						+ userAuditTableName+".LASTACCESSEDTIME, "+userAuditTableName+".REASON,"+userAuditTableName+".NAME FROM "+ userAuditTableName + " INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID="+ userAuditTableName + ".OPERATIONTYPE "
						+ "WHERE "+userAuditTableName+".SESSION_ID=? OR ( "+userAuditTableName+".LUSER IN ( "
						+ "SELECT "+userSessionTableName+".USERNAME FROM "+userSessionTableName+"  WHERE "+ userSessionTableName+ ".SESSION_ID=?) AND Ptrx_AuditConfiguration.OPERATION_TYPE IN "
						+ "('User Session Terminated') AND "+userAuditTableName+".SESSION_ID IN ( "
						+ "SELECT DISTINCT "+userSessionTableName+".SESSION_ID FROM "+userSessionTableName+" WHERE "+userSessionTableName+".TERMINATEDBY=? ))) "
						+ "UNION ALL (SELECT PKIAudit.OPERATIONTYPE, PKIAudit.USERNAME, 'N/A' AS LOGINNAME, 'N/A' AS RESOURCENAME, PKIAudit.OPERATIONAUDITTIME, 'N/A' AS REASON, 'N/A' AS NAME "
						+ "FROM PKIAudit WHERE PKIAudit.SESSION_ID=?  AND $msp_criteria)) AS SESSIONAUDITS) AS Audits WHERE "
						+ "Audits.rowNum BETWEEN ? AND ?";
			} else {
				query = "SELECT * FROM (("
						+ "SELECT Ptrx_AuditConfiguration.OPERATION_TYPE,"+userAuditTableName+".USERNAME,"+userAuditTableName+".LOGINNAME,"+userAuditTableName+".RESOURCENAME, "
						+ userAuditTableName+".LASTACCESSEDTIME, "+userAuditTableName+".REASON,"+userAuditTableName+".NAME FROM "+ userAuditTableName + " INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID="+ userAuditTableName + ".OPERATIONTYPE  "
						+ "WHERE "+userAuditTableName+".SESSION_ID=? OR ( "+userAuditTableName+".LUSER IN ( "
						+ "SELECT "+userSessionTableName+".USERNAME FROM "+userSessionTableName+"  WHERE "+ userSessionTableName+ ".SESSION_ID=?) AND Ptrx_AuditConfiguration.OPERATION_TYPE IN "
						+ "('User Session Terminated') AND "+userAuditTableName+".SESSION_ID IN ( "
						+ "SELECT DISTINCT "+userSessionTableName+".SESSION_ID FROM "+userSessionTableName+" WHERE "+userSessionTableName+".TERMINATEDBY=? ))) "
						+ "UNION ALL (SELECT PKIAudit.OPERATIONTYPE, PKIAudit.USERNAME, 'N/A' AS LOGINNAME, 'N/A' AS RESOURCENAME, PKIAudit.OPERATIONAUDITTIME, 'N/A' AS REASON, 'N/A' AS NAME "
						+ "FROM PKIAudit WHERE PKIAudit.SESSION_ID=? AND $msp_criteria)) AS SESSIONAUDITS ORDER BY SESSIONAUDITS.LASTACCESSEDTIME DESC LIMIT ? OFFSET ?";
			}
		}
		String tableColumn = "PKIAudit.AUDITID";
		Long orgId =null;
		orgId = MSPUtil.getOrgIdLongFromThreadLocal();
		HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
		Long[] idRange = orgIdRangeMap.get(orgId);
		Long startId = idRange[0];
		Long endId = idRange[1];
		// PKIAudit rows are limited to the current organization's AUDITID range. The org id must
		// have an entry in the range map, because idRange is read without a check.
		String mspCriteria = " ("+tableColumn+" BETWEEN '"+startId+"' AND '" +endId+"')";
		String mspCriteriaVariable = "$msp_criteria";
		// This substitution must run after a query variant is chosen, since every variant holds
		// the placeholder.
		query=query.replace(mspCriteriaVariable, mspCriteria);
		
		int i, tmp;
		long currSessionId = getSessionIdFromSSO(PassTrixFilter.sessionIDSSOFromCookie.get());
		// Terminating needs both feature roles and canUserTerminateSession. Locking needs all of
		// that plus the lock role. The activity check runs only when termination is allowed.
		boolean isTerminateAllowed = PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("UserSessionsTermination").roleName)&& 
				PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("Audit").roleName)&&
				canUserTerminateSession(loggedInUserId, sessionId);
		boolean isLockAllowed = isTerminateAllowed&& PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("User_Lock_UnLock").roleName);
		boolean isSessionActive = isTerminateAllowed&&isSessionActive(sessionId);
		boolean isAddonSessionOfCurrSession = (isSessionActive && PMPUtils.getWebSessionFromAddonSession(sessionId) == currSessionId);
		// Termination is not offered for the viewer's own web session or for an addon session tied
		// to it.
		resultObj.put("terminateEnabled", (isSessionActive&&!isAddonSessionOfCurrSession&&!sessionId.equals(currSessionId)));
		// Locking is not offered when the session's account belongs to the viewer.
		resultObj.put("lockEnabled", (isLockAllowed&&isSessionActive && loggedInUserId != PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessionId))));
		if(query != null) {
			try {
				relApi=RelationalAPI.getInstance();
				conn=relApi.getConnection();
				ps = conn.prepareStatement(query);
				// The four session-id placeholders, in query order, are: the audit row's session,
				// the lookup of that session's user, the TERMINATEDBY match, and the PKIAudit
				// session.
				ps.setLong(1, sessionId);
				ps.setLong(2, sessionId);
				ps.setLong(3, sessionId);
				ps.setLong(4, sessionId);
				// The six LIKE placeholders take positions 5 to 10, which pushes the two paging
				// parameters to 11 and 12.
				if(isSearch) {
					ps.setString(5, searchVal);
					ps.setString(6, searchVal);
					ps.setString(7, searchVal);
					ps.setString(8, searchVal);
					ps.setString(9, searchVal);
					ps.setString(10, searchVal);
					if(PersistenceHandler.isMSSQL){
						// ROW_NUMBER starts at 1, so the window is offset+1 to offset+pageLength.
						// Here pageLength still includes the extra row. For example, offset 50 and
						// size 26 select rows 51 to 76.
						ps.setLong(11, offset+1);
						ps.setLong(12, offset+pageLength);
					} else {
						// LIMIT comes before OFFSET in the query text, so the page size is bound
						// before the offset.
						ps.setInt(11, pageLength);
						ps.setLong(12, offset);
					}
				} else {
					if(PersistenceHandler.isMSSQL){
						ps.setLong(5, offset+1);
						ps.setLong(6, offset+pageLength);						
					} else {
						ps.setInt(5, pageLength);
						ps.setLong(6, offset);
					}
				}
				dataSet = ps.executeQuery();
				// Restores the page size the caller asked for. Everything after this point uses
				// it, so the one row fetched beyond it only signals that a next page exists.
				pageLength-- ;
				if(dataSet.next()) {
					// When the extra row exists, the loop exits with count = pageLength + 1.
					// Otherwise the break leaves count at the number of rows shown. For example,
					// 26 rows fetched for a page of 25 gives count 26.
					while (++count <= pageLength) {
						if(PersistenceHandler.isMSSQL){
							// On SQL Server, SELECT * also returns rowNum as the first column, so
							// every field sits one index later than in the other branch.
							operationType = dataSet.getString(2);
							userName = dataSet.getString(3);
							loginName = dataSet.getString(4);
							resourceName = dataSet.getString(5);
							accessedTime = dataSet.getTimestamp(6);
							reason = dataSet.getString(7);
							name = dataSet.getString(8);
						}else{
							operationType = dataSet.getString(1);
							userName = dataSet.getString(2);
							loginName = dataSet.getString(3);
							resourceName = dataSet.getString(4);
							accessedTime = dataSet.getTimestamp(5);
							reason = dataSet.getString(6);
							name = dataSet.getString(7);
						}
						iconName = getOperationTypeIcon(operationType);
						audit = parseUserSessionAudit(operationType, userName, loginName, resourceName, reason, name);
						JSONObject row = new JSONObject();
						row.put("iconName",PasstrixliteUtil.encodeHTML(iconName));
						row.put("audit", PasstrixliteUtil.encodeHTML(audit));
						row.put("auditTitle", PasstrixliteUtil.encodeHTMLAttribute(audit));
						row.put("timestamp", auditTime.format(accessedTime));
						jArray.put(row);
						if(!dataSet.next()) {
							break;
						}
					}
					Boolean showNextPage = count>pageLength;
					// Offers page sizes of 25, 50, 75 and 100. One is marked active only when the
					// current size equals it exactly.
					for(i=0,tmp=25;i<4;i++,tmp+=25) {
						JSONObject range = new JSONObject();
						range.put("pageLength", tmp);
						range.put("isActive", pageLength==tmp);
						range.put("isDisabled", false);
						rangeList.put(range);
					}
					navigConfig.put("from", offset+1);
					// For example, offset 50, pageLength 25 and count 26 give "to" = 75, because
					// the extra row is not shown.
					navigConfig.put("to", count>pageLength?offset+count-1:offset+count);
					navigConfig.put("showPrevPage", showPrevPage);
					navigConfig.put("currentPage", curPage);
					navigConfig.put("showNextPage", showNextPage);
					navigConfig.put("rangeList", rangeList);
					// The header is added only for the exact string "true". The empty non-search
					// result below always includes it.
					if("true".equals(isHeaderReq)) {
						resultObj.put("miscellaneous", getHeaderInfo(sessionId, userSessionTableName));
					}
					resultObj.put("navigConfig", navigConfig);
					resultObj.put("dataSet", jArray);
					return resultObj;
				} else {
					// With no rows and no search, a single placeholder row is shown and all page
					// sizes are disabled. An empty search result returns null instead.
					if(!isSearch) {
						JSONObject row = new JSONObject();
						row.put("iconName", "");
						row.put("audit", I18NUserUtil.getMsg("java.UserSessions.NoAuditFilesFoundOnServer"));
						row.put("timestamp", I18NUserUtil.getMsg("java.UserSessions.AuditsPurgedForThisSession"));
						jArray.put(row);
						for(i=0,tmp=25;i<4;i++,tmp+=25) {
							JSONObject range = new JSONObject();
							range.put("pageLength",tmp);
							range.put("isActive", false);
							range.put("isDisabled", true);
							rangeList.put(range);
						}
						navigConfig.put("from", 1);
						navigConfig.put("to", 1);
						navigConfig.put("showPrevPage", false);
						navigConfig.put("currentPage", 1);
						navigConfig.put("showNextPage", false);
						navigConfig.put("rangeList", rangeList);
						resultObj.put("miscellaneous", getHeaderInfo(sessionId, userSessionTableName));
						resultObj.put("navigConfig", navigConfig);
						resultObj.put("dataSet", jArray);
						return resultObj;
					} else {
						return null;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in reverse order of opening, each only if it was created.
				if(dataSet!=null) {
					dataSet.close();
				}
				if(ps!=null) {
					ps.close();
				}
				if(conn!=null) {
					conn.close();
				}
			}
		}
		// Reached only after an exception, which is printed and swallowed.
		return null;
	}		
	/**
	 * The first five labels match case-sensitively and the last three ignore case. Any other label
	 * is lowercased and HTML-encoded, so it can be shown directly.
	 */
	public static String parseBrowserName(String userClient){
		String client = "UNKNOWN";
		if("INTERNET EXPLORER".equals(userClient))				client = "IE";
		else if("Chrome Addon".equals(userClient)){						client = "chrome-addon";
		}else if("Firefox Addon".equals(userClient)){						client = "firefox-addon";
		}else if("IE Addon".equals(userClient)){							client = "IE-addon";
		}else if("Edge Addon".equals(userClient)){						client = "edge-addon";
		}else if("Mobile App".equals(userClient))							client = "mobile-app";								
		else if("Android Device".equalsIgnoreCase(userClient))			client = "android-device";
		else if("ios Device".equalsIgnoreCase(userClient))			client = "ios-device";
		else if("remote connect".equalsIgnoreCase(userClient))		client = "remote-connect";
		else client = PasstrixliteUtil.encodeHTML(userClient.toLowerCase());
		return client;
	}

	/**
	 * Returns an empty object when no row for the session is found in the session table.
	 */
	public static JSONObject getHeaderInfo(Long sessionId, String userSessionTableName) throws Exception{
		JSONObject headerInfo = new JSONObject();
		String auditTableName =  MSPUtil.getAuditTableName();
		DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyy hh:mm aaa");
		String email = null, userAgent = null;
		String userHost = "", serverName = "", serverAlias = "";

		Table t = new Table(userSessionTableName);
		SelectQuery sq = new SelectQueryImpl(t);

		Column c = new Column(userSessionTableName, "EMAILID");
		sq.addSelectColumn(c);

		c = new Column(userSessionTableName, "USER_AGENT");
		sq.addSelectColumn(c);

		c = new Column(userSessionTableName, "USER_HOST");
		sq.addSelectColumn(c);

		c = new Column(userSessionTableName, "OPENTIME");
		sq.addSelectColumn(c);

		c = new Column(userSessionTableName, "CLOSETIME");
		sq.addSelectColumn(c);

		c = new Column(userSessionTableName, "SESSION_ID");
		sq.addSelectColumn(c);

		c = new Column("Ptrx_ServerInfo", "SERVER_DNS");
		sq.addSelectColumn(c);
		
		c = new Column("Ptrx_ServerInfo", "SERVER_ALIAS");
		sq.addSelectColumn(c);
		
		c = new Column("Ptrx_ServerInfo", "SERVERID");
		sq.addSelectColumn(c);
		
		c = new Column(auditTableName, "SERVER_ID");
		sq.addSelectColumn(c);

		c = new Column(auditTableName, "SESSION_ID");
		sq.addSelectColumn(c);
		
		sq.addJoin(new Join(userSessionTableName,auditTableName,new String[]{"SESSION_ID"},new String[]{"SESSION_ID"},2));
		sq.addJoin(new Join(auditTableName,"Ptrx_ServerInfo",new String[]{"SERVER_ID"},new String[]{"SERVERID"},1));
		// At this point c is the audit table's SESSION_ID column, so the session filter is applied
		// to the joined audit rows, not to the session table column.
		Criteria cr = new Criteria(c, sessionId, 0);
		sq.setCriteria(cr);
		DataObject db = PersistenceHandler.persistence.get(sq);
		// Only one row is read from each table, so a single server name and alias is reported.
		Row r = db.getRow(userSessionTableName);
		Row serRow = db.getRow("Ptrx_ServerInfo");

		if( r != null){
			email = (String) r.get("EMAILID");
			Timestamp opentime = (Timestamp) r.get("OPENTIME");
			Timestamp closetime = (Timestamp) r.get("CLOSETIME");
			userAgent = (String) r.get("USER_AGENT");
			userHost = (String)r.get("USER_HOST");
			 if(serRow != null)
			 { 
				 serverName = (String)serRow.get("SERVER_DNS");
				 if(serRow.get("SERVER_ALIAS") != null){ 
					 serverAlias = (String)serRow.get("SERVER_ALIAS");
				 }
			 }
						
			// The placeholder has three parts, so the split below still gives browser, os and
			// platform. The browser part then shows as "unknown".
			if(userAgent == null){
				userAgent = "UNKNOWN_UNKNOWN_UNKNOWN";
			}
			// Example: "Chrome_Windows_Desktop" gives browser "chrome", os "windows" and platform
			// "desktop". A value with any other number of parts gives "N/A" for os and platform.
			String[] userAgentInfo = userAgent.split("_"); //NO I18N
			int agentLength = userAgentInfo.length;

			headerInfo.put("emailId", (email != null && !email.isEmpty()) ? PasstrixliteUtil.encodeHTML(email) : "N/A" ); //NO I18N
			// A missing time is stored as boolean false, not a string, so readers must handle both
			// types.
			headerInfo.put("opentime", (opentime == null) ? false : dateFormat.format(opentime) );	//NO I18N
			headerInfo.put("closetime", (closetime == null) ? false : dateFormat.format(closetime) ); //NO I18N
			headerInfo.put("browser", parseBrowserName(userAgentInfo[0])); //NO I18N
			headerInfo.put("host", PasstrixliteUtil.encodeHTML(userHost)); //NO I18N
			headerInfo.put("os",(agentLength == 3) ? PasstrixliteUtil.encodeJavaScript(userAgentInfo[1].toLowerCase()) : "N/A" ); //NO I18N
			headerInfo.put("platform",(agentLength == 3) ?  PasstrixliteUtil.encodeHTML(userAgentInfo[2].toLowerCase()) : "N/A" ); //NO I18N
			headerInfo.put("servername", serverName != "" && serverName != null ? PasstrixliteUtil.encodeHTML(serverName) : "N/A");
			// The alias gets a leading "/" so it can be appended to the server name. Without an
			// alias this is empty.
			headerInfo.put("serveralias", serverAlias != ""&& serverAlias != null ?  "/"+ PasstrixliteUtil.encodeHTML(serverAlias) :"");
		}
		return headerInfo;
	}

	/**
	 * Counts the audit entries, terminations and PKI audit entries made in the given session.
	 *
	 * @param sessionId
	 * @return the total count, or null if the query fails
	 * @throws Exception
	 */
	public static Long getSessionAuditCount(Long sessionId) throws Exception{
		Long count = null;
		String query ="";
		String auditTableName = MSPUtil.getAuditTableName();
		String userSessionsTableName = MSPUtil.getUserSessionsTableName();
		// Total of three counts: audit rows made in the session, sessions this session terminated
		// (TERMINATEDBY), and PKI audit rows made in the session.
		query = "SELECT ( (SELECT COUNT("+auditTableName+".SESSION_ID) from "+auditTableName+" where "+auditTableName+".SESSION_ID="+sessionId+") + (SELECT COUNT("+userSessionsTableName+".TERMINATEDBY) FROM "+userSessionsTableName+" where "+userSessionsTableName+".TERMINATEDBY="+sessionId+") + (SELECT COUNT(PKIAudit.SESSION_ID) FROM PKIAudit WHERE PKIAudit.SESSION_ID="+sessionId+" ) ) AS TOTAL";
		if(query != null){
			QueryUtil qObj=new QueryUtil();
			ResultSet dataSet=null;
			try{
				dataSet=qObj.executeQuery(query);
				if(dataSet.next()){
					count=dataSet.getLong(1);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				qObj.safeClose(dataSet);
			}
		}
		return count;
	}

	public static Boolean isExtensionOrMobileClient(Long sessionId) throws Exception{
		String userAgent = getUserAgentFromSessionID(sessionId);
		boolean isMobileOrExtension = false;
		int clientTypeNo = PMPAPIUtil.getClientTypeNoFromString(userAgent);
		// Client types 2, 4 to 8, 10, 11 and 24 count as extension or mobile.
		// checkSessionAvailability repeats this set, so both must change together.
		if (clientTypeNo == 2 || (clientTypeNo > 3 && clientTypeNo < 9) || (clientTypeNo == 24) || clientTypeNo == 10 || clientTypeNo == 11 ){
			isMobileOrExtension = true;
		}
		return isMobileOrExtension;
	}

	public static String getUserAgentFromSessionID(Long sessionId) throws Exception{
		return getUserAgentFromSessionID(sessionId,null);
	}

	/**
	 * A null table name uses the session table of the current organization. Returns "" when no row
	 * matches, and the last row read when there are several.
	 */
	public static String getUserAgentFromSessionID(Long sessionId,String userSessionsTableName) throws Exception{
		String userAgent = "";

		if(userSessionsTableName == null){
		    userSessionsTableName = MSPUtil.getUserSessionsTableName();
		}
		Table baseTable = new Table(userSessionsTableName);
		SelectQuery sq = new SelectQueryImpl(baseTable);

		Column c = new Column(userSessionsTableName,"USER_AGENT");
		sq.addSelectColumn(c);

		c = new Column(userSessionsTableName,"SESSION_ID");
		sq.addSelectColumn(c);

		Criteria cr = new Criteria(c,sessionId,0);
		sq.setCriteria(cr);

		DataObject dob = PersistenceHandler.persistence.get(sq);
		Iterator rows = dob.getRows(userSessionsTableName);
		Row r;
		while(rows.hasNext()){
			r = (Row) rows.next();
			userAgent =  (String) r.get("USER_AGENT");
		}
		return userAgent;
	}

	/**
	 * A session counts as live only if it still has a row in the login session table for its
	 * client type and its user-session CLOSETIME is null.
	 */
	public static boolean checkSessionAvailability(Long sessionId) throws Exception{
		String tableName = "AaaAccHttpSession";
		String sessionIdCol = "SESSION_ID";
		String userAgent = AuditUtils.getUserAgentFromSessionID(sessionId);
		int clientTypeNo = PMPAPIUtil.getClientTypeNoFromString(userAgent);
		if (clientTypeNo == 2 || (clientTypeNo > 3 && clientTypeNo < 9) || (clientTypeNo == 24) || clientTypeNo == 10 || clientTypeNo == 11 ){
		    tableName = "AaaAccSession";
		    sessionIdCol = "SESSION_ID";
		}
		Table baseTable = new Table(tableName);
		SelectQuery sq = new SelectQueryImpl(baseTable);

		Column c = new Column(tableName,sessionIdCol);

		Long orgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessionId)));
		String userSessionTable = "Ptrx_UserSessions";
		// Organization 1 or no organization uses the shared table. Any other organization uses its
		// own table with the id as suffix. terminateUserSession applies the same rule.
		if (orgId != null && orgId != 1) {
			userSessionTable = "Ptrx_OrgUserSessions_" +orgId ;
		}

		sq.addSelectColumn(c);

		c = new Column(userSessionTable,"SESSION_ID");
		sq.addSelectColumn(c);

		c = new Column(userSessionTable,"CLOSETIME");
		sq.addSelectColumn(c);

		sq.addJoin(new Join(tableName,userSessionTable,new String[]{sessionIdCol},new String[]{"SESSION_ID"},2));

		Criteria cr = new Criteria(new Column(tableName,sessionIdCol),sessionId,0);
		sq.setCriteria(cr);
		DataObject dob = PersistenceHandler.persistence.get(sq);
		Row rw = dob.getRow(tableName);
		return rw != null && rw.get(sessionIdCol).equals(sessionId) && dob.getRow(userSessionTable,rw).get("CLOSETIME") == null;
	}

	/**
	 * Returns the open sessions of the account. Sessions whose user agent is exactly one of the
	 * four add-on labels are left out.
	 */
	public static List<Long> getSessionIdListForAccId(long accountId) {
		List<Long> sessionIds = new LinkedList<>();
		String userSessionTable = MSPUtil.getUserSessionsTableName();
		SelectQuery sessionIdQuery = new SelectQueryImpl(Table.getTable(userSessionTable));
		sessionIdQuery.addSelectColumn(new Column(userSessionTable, "SESSION_ID"));//NO I18N
		sessionIdQuery.addSelectColumn(new Column("AaaAccSession", "SESSION_ID"));//NO I18N
		sessionIdQuery.addSelectColumn(new Column("AaaAccSession", "ACCOUNT_ID"));//NO I18N
		sessionIdQuery.addJoin(new Join(userSessionTable, "AaaAccSession", new String[]{"SESSION_ID"}, new String[]{"SESSION_ID"}, 2));//NO I18N
		// open sessions of the account, excluding browser add-on sessions
		sessionIdQuery.setCriteria(new Criteria(new Column("AaaAccSession", "ACCOUNT_ID"), accountId, 0)
										.and(new Criteria(new Column(userSessionTable, "CLOSETIME"), null, 0))//NO I18N
										.and(new Criteria(new Column(userSessionTable, "USER_AGENT"), "Chrome Addon", 1)) //NO I18N
										.and(new Criteria(new Column(userSessionTable, "USER_AGENT"), "Firefox Addon", 1))//NO I18N
										.and(new Criteria(new Column(userSessionTable, "USER_AGENT"), "Edge Addon", 1))	//NO I18N
										.and(new Criteria(new Column(userSessionTable, "USER_AGENT"), "IE Addon", 1))	//NO I18N
						);
		try(Stream<com.zoho.mickey.ds.Record> recordStream = Records.query(sessionIdQuery).stream()) {
			recordStream.forEach(record -> sessionIds.add(record.getAsLong("SESSION_ID"))); //NO I18N
		}
		
		return sessionIds;
	}

	public static void terminateAllUserSessions(Long sessionId, String reason, HttpServletRequest req) throws Exception{
		String loginUser = req.getUserPrincipal().getName();
		String ipAddr = ClientUtil.getRemoteHost(req);
		long loggedInuserId = PersistenceHandler.getUserId(req);
		Long sessionIdFromSSO = getSessionId(req);
		// Each session goes through the full single-session path. That path catches its own
		// exceptions, so one failure does not stop the rest, and the results are not checked.
		List<Long> sessionIdsForAccount = getSessionIdListForAccId(getAccIdFromSessionId(sessionId));
		for (long session : sessionIdsForAccount) {
			terminateUserSession(session, reason, loginUser, ipAddr, loggedInuserId, sessionIdFromSSO, false);
		}
	}

	public static String terminateUserSession(Long sessionId, String reason , HttpServletRequest req) throws Exception{
		String loginUser = PasstrixliteUtil.getUserName(req);
		String ipAddr = ClientUtil.getRemoteHost(req);
		long loggedInuserId = PersistenceHandler.getUserId(req);
		Long sessionIdFromSSO = getSessionId(req);
		// An add-on session is swapped for its web session, and the web session is terminated
		// instead. A result of 0 means there is no linked web session.
		long webSessionIdIfAddon = PMPUtils.getWebSessionFromAddonSession(sessionId);
		return terminateUserSession(webSessionIdIfAddon == 0 ? sessionId:webSessionIdIfAddon,reason,loginUser,ipAddr,loggedInuserId,sessionIdFromSSO,false);
	}

	/**
	 * Returns a status message and never throws. Any exception is logged and reported as
	 * "failure".
	 */
	public static String terminateUserSession(Long sessionId, String reason , String loginUser,String ipAddr,long loggedInuserId,Long sessionIdFromSSO, boolean isFromApi) throws Exception{
		try{
			String ssoId = null;
			 if (!canUserTerminateSession(loggedInuserId, sessionId)){
				 PersistenceHandler.userAudit("System", loginUser, ipAddr, AuditConstants.accessForbidden, I18NUserUtil.getMsg("java.user_audit.unauthorized_access.user_session_terminate"));
				 return "failure";
			 }
		
			
			// A null reason throws here and ends in "failure".
			if (reason.isEmpty()) {
				reason = "REASON_TBC";
			}
		
			if(!checkSessionAvailability(sessionId)){
				return "Failed! Session may be expired already.";
			}

			// The SSO id must be read before the delete below removes this row. It is needed at
			// the end to remove the SSO session.
			Criteria criteria = new Criteria(new Column("AaaAccHttpSession", "SESSION_ID"), sessionId, 0);
			DataObject dboj = PersistenceHandler.getObjects("AaaAccHttpSession", criteria);
			
			if(dboj.containsTable("AaaAccHttpSession")){
				
				ssoId = dboj.getFirstRow("AaaAccHttpSession").getString("SSO_ID");
			}			
			PersistenceHandler.persistence.delete(criteria);
			Long currentTime = System.currentTimeMillis();

			String orgId = MSPUtil.getOrgIdFromThreadLocal();
			String auditTableName = "Ptrx_UserAudit";
			String userSessionsTableName = "Ptrx_UserSessions";


			// The table choice follows the organization in the thread-local context, not the
			// organization of the terminated session.
			if (orgId != null && !"1".equals(orgId)) {
				userSessionsTableName = "Ptrx_OrgUserSessions"+"_"+orgId;
				auditTableName = "Ptrx_OrgUserAudit"+"_"+orgId;
			}


			UpdateQueryImpl qObj = new UpdateQueryImpl(userSessionsTableName);
			Criteria c=new Criteria(new Column(userSessionsTableName,"SESSION_ID"),sessionId,0);
			qObj.setCriteria(c);

			// 0 is stored when the terminating session is unknown. getSessionAuditCount counts
			// rows by this column.
			if (sessionIdFromSSO != null) {
				qObj.setUpdateColumn("TERMINATEDBY", sessionIdFromSSO);
			}
			else {
				qObj.setUpdateColumn("TERMINATEDBY", 0);
			}


			PersistenceHandler.persistence.update(qObj);
			String type = AuditConstants.userSessionTerminated;
			String luser = "N/A";
			String userName = "N/A";

			Table basetable = new Table(userSessionsTableName);
			SelectQuery sqObj = new SelectQueryImpl(basetable);

			Column cObj = new Column(userSessionsTableName,"USERNAME");
			sqObj.addSelectColumn(cObj);  

			cObj = new Column(userSessionsTableName,"SESSION_ID");
			sqObj.addSelectColumn(cObj);

			// The first lookup names the terminating user (luser). The second, on the same column,
			// names the owner of the terminated session.
			Criteria cr = new Criteria(cObj,sessionIdFromSSO,0);
			sqObj.setCriteria(cr);
			DataObject dObj = PersistenceHandler.persistence.get(sqObj);
			Row r = dObj.getRow(userSessionsTableName);

			if( r!= null && r.get("SESSION_ID").equals(sessionIdFromSSO))
					luser = (String) r.get("USERNAME");



			cr = new Criteria(cObj, sessionId, 0);
			sqObj.setCriteria(cr);
			dObj = PersistenceHandler.persistence.get(sqObj);
			r = dObj.getRow(userSessionsTableName);
			if( r!= null && r.get("SESSION_ID").equals(sessionId))
				userName = (String)r.get("USERNAME");


			basetable = new Table("AaaAccSession");
			sqObj = new SelectQueryImpl(basetable);

			cObj = new Column("AaaAccSession","USER_HOST");
			sqObj.addSelectColumn(cObj);  

			cObj = new Column("AaaAccSession","SESSION_ID");
			sqObj.addSelectColumn(cObj);  

			cr = new Criteria(cObj,sessionId,0);
			sqObj.setCriteria(cr);

			dObj = PersistenceHandler.persistence.get(sqObj);
			r = dObj.getRow("AaaAccSession");
			String ipAddress = ClientUtil.getRemoteHost((String)r.get("USER_HOST"));

			Long userId = PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessionId));
			// For mobile and extension sessions, the auth key is also marked inactive so it stops
			// being treated as logged in.
			if(isExtensionOrMobileClient(sessionId)){
				Criteria crit = new Criteria(Column.getColumn("Ptrx_MobileAuthKey", "SESSION_ID"), sessionId, 0);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MobileAuthKey", crit);  //No I18N
				if (dataObj.containsTable("Ptrx_MobileAuthKey")) {
					UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_MobileAuthKey");
					query.setCriteria(crit);
					query.setUpdateColumn("LOGINSTATUS", "Inactive");
					PersistenceHandler.persistence.update(query);
				}
			}


			PersistenceHandler.userAudit(userName, luser, ipAddress, type, reason, null, auditTableName ,1 ,sessionId);

			UpdateQueryImpl query =  new UpdateQueryImpl("AaaAccSession");
			Criteria crit = new Criteria(new Column("AaaAccSession", "SESSION_ID"), sessionId, 0);
			query.setCriteria(crit);
			query.setUpdateColumn("CLOSETIME", currentTime);
			query.setUpdateColumn("STATUS", "CLOSED");

			// The thread-local context is captured before the update and written back after it.
			// The remaining steps then run with the same organization settings, including orgId.
			String isMspUser = PMPThreadLocal.getIsMSPUser();
			String isSetSkipOrg = PMPThreadLocal.getSkipOrganizationFilter();
			String isClientCall =  PMPThreadLocal.getIsClientCall();

			PersistenceHandler.persistence.update(query);

			PMPThreadLocal.setOrganization(orgId);
			PMPThreadLocal.setSkipOrganizationFilter(isSetSkipOrg);
			PMPThreadLocal.setIsMSPUser(isMspUser);
			PMPThreadLocal.setIsClientCall(isClientCall);

			updateUserSession(sessionId, userSessionsTableName);

			Boolean isManagingOrg = OrganizationUtil.isUserManagingAnyOrg(userId);
			if (isManagingOrg) {
				AuditUtils.closeOrgManagerUserSessions(sessionId);
			}
			AutologonUtils.terminateAllUserRemoteSessions(sessionId, false);

			PMPAPIUtil.inactivateAddonSession(sessionId, userSessionsTableName, userName, ipAddress, null, auditTableName, userId, true, luser, reason);
			// ssoId stays null when no login session row was found.
			AuthDBUtil.removeSession(ssoId);
			// The badge count is refreshed last, after all closing steps have run.
			ConcurrentSessionUsersCount.updateBadgeCount();
			return "User Session terminated successfully.";
		}catch(Exception e){
			log.log(Level.INFO, "Exception during termination", e);
		    return "failure";
		}

	}

    /**
     * The mail is queued as a job rather than sent on this thread, so the "sent" log line only
     * means it was queued. Nothing happens when the user has no email. Every exception is logged
     * and swallowed, so a mail problem never interrupts the termination that triggered it.
     */
    public static void sendSessionTerminationEmail(Long userId, String adminName, String reason, boolean isLockAndTerminate) {
        try {
            String userEmail = PersistenceHandler.getEmail(userId);
            if (userEmail != null && !userEmail.isEmpty()) {
                String msgKey = isLockAndTerminate
                    ? "java.concurrent.login.session.terminate.locked.message"
                    : "java.concurrent.login.session.terminate.message";
                String subjectKey = isLockAndTerminate
                    ? "java.UserSessions.SessionTerminatedAndLocked"
                    : "java.UserSessions.SessionTerminated";
                // The subject comes from the user-locale bundle, while the body comes from the
                // default bundle.
                String mailSubject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro") + " - " + I18NUserUtil.getMsg(subjectKey);
                String mailContent = I18NUtil.getMsg(
                    I18NUtil.getDefaultResourceBundle(),
                    msgKey,
                    new String[]{adminName, reason}
                );
                PMPJSON jsonProperties = new PMPJSON();
                jsonProperties.put("MAIL_CONTENT", mailContent);
                jsonProperties.put("MAIL_SUBJECT", mailSubject);
                jsonProperties.putArray("MAIL_ADDRESS", new String[]{userEmail});

                PasstrixAPIFactory.getThreadsApi().postNewJob(new SendMailJob(jsonProperties), 1L);
                log.log(Level.INFO, "Session termination email sent to userId: {0}", userId);
            }
        } catch (Exception mailEx) {
            log.log(Level.INFO, "Exception while sending session termination email notification", mailEx);
        }
    }

    /**
     * Finds this login session's password-retrieved audit rows that have a recorded-session row
     * and ends each one according to its TYPE.
     */
    public static void terminateAllRemoteSession(Long sessionId, boolean isLogout) throws Exception {
        String recSessionTableName = MSPUtil.getRecordedSessionTableName();
        String auditTableName = MSPUtil.getAuditTableName();
        Table baseTable = new Table(auditTableName);
        SelectQuery queryImpl = new SelectQueryImpl(baseTable);
        queryImpl.addSelectColumn(Column.getColumn(auditTableName, "AUDITID"));
        queryImpl.addSelectColumn(Column.getColumn(auditTableName, "RESOURCEID"));
        Criteria cr1 = new Criteria(Column.getColumn(auditTableName, "SESSION_ID"), sessionId, 0);
        Criteria cr2 = new Criteria(Column.getColumn(auditTableName, "OPERATIONTYPE"), getAuditOperationTypeId(AuditConstants.passwordRetrieved), 0);
        Join join = new Join(auditTableName, recSessionTableName, new String[]{"AUDITID"}, new String[]{"AUDITID"}, 2);
        queryImpl.addJoin(join);
        queryImpl.addSelectColumn(Column.getColumn(recSessionTableName, "*"));
        Criteria cr3 = new Criteria(Column.getColumn(recSessionTableName, "FILENAME"), null, 1);
        cr1 = cr1.and(cr2).and(cr3);
        queryImpl.setCriteria(cr1);
        DataObject dob = null;
        try {
            // A DataAccessException only leaves dob null, so nothing is terminated and the caller
            // sees no error. Any other exception propagates.
            dob = PersistenceHandler.persistence.get(queryImpl);
        } catch (DataAccessException e) {
            log.log(Level.INFO, e.getMessage());
        }
        if (dob != null && !dob.isEmpty()) {
            Iterator it = dob.getRows(recSessionTableName);
            Row rw = null;
            while (it.hasNext()) {
                rw = (Row) it.next();
                String sessionType = rw.get("TYPE").toString();
                // ISSPARKSSH is unboxed directly, so this column has to be non-null for every
                // recorded session that reaches this loop.
                boolean isSparkSSH = (Boolean) rw.get("ISSPARKSSH");
                // RDP, VNC and Spark-based SSH are ended through the Spark path. The Spark SSH
                // test has to stay ahead of the plain SSH branch, or those sessions would be sent
                // to the virtual-terminal path instead. Types not listed here are skipped.
                if ("RDP".equals(sessionType) || ("SSH".equals(sessionType) && isSparkSSH) || "VNC".equals(sessionType)) {
                    // This fetches the audit row joined to this recorded-session row, to get its
                    // RESOURCEID.
                    long resourceId = dob.getRow(auditTableName, rw).getLong("RESOURCEID");
                    long agServerId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(new Long(resourceId));
                    // A gateway id of 0 means no gateway. It is also forced back to 0 when the
                    // mapped gateway is not used for connections, so terminateRDPSession ends the
                    // session through the local HandshakeManager.
                    boolean isAGMappedForResource = agServerId != 0L;
                    boolean isConnectionViaAG = isAGMappedForResource && AppGatewayMappingUtils.isServerUsedForConnection(agServerId);
                    if (!isConnectionViaAG) {
                        agServerId = 0L;
                    }
                    terminateRDPSession(rw, agServerId, isLogout);
                } else if ("SSH".equals(sessionType) || "Telnet".equals(sessionType)) {
                    terminateSSHTelnetSession(rw, isLogout);
                } else if ("SQL".equals(sessionType)) {
                    terminateSQLSession(rw, isLogout);
                }
            }
        }
    }

    /**
     * Acts only when the agent reports the session alive. The thread's org settings are captured
     * first and restored in finally, so nothing the calls below change outlives this method.
     */
    private static void terminateSQLSession(Row recordedSessionRow, boolean isLogout) {
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try {
            String auditId = recordedSessionRow.get("AUDITID").toString();
            boolean isSessionAlive = SQLPasswordUtil.getSessionAlive(auditId, OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
            if (isSessionAlive) {
                log.info("Going to terminate SQL session with audit id : " + auditId);
                SQLPasswordUtil.terminateSQLSession(auditId, OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
                Properties props = AutoLogonHelperUtil.getAuditValues((Long) recordedSessionRow.get("AUDITID"));
                // LASTACCESSEDTIME is parsed as epoch milliseconds. If it is missing, the parse
                // throws after the agent has already ended the session, so the ISALIVE update and
                // the audit entry are skipped.
                Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
                // The pattern gives an abbreviated month, an unpadded day, a 12-hour clock and an
                // AM/PM marker, in the JVM's default locale and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                String userSessionTime = dateFormat.format(time);
                String resourceName = props.getProperty("RESOURCENAME");
                String loginName = props.getProperty("LOGINNAME");
                String operatedBy = props.getProperty("OPERATEDBY");

                String recSessionTableName = MSPUtil.getRecordedSessionTableName();
                DataObject dObj = PersistenceHandler.getObjects(recSessionTableName, "AUDITID", auditId);
                // The ISALIVE flag is cleared only when a recorded-session row exists for this
                // audit id.
                if (dObj.containsTable(recSessionTableName)) {
                Row row = dObj.getFirstRow(recSessionTableName);
                    row.set("ISALIVE", false);
                    dObj.updateRow(row);
                    PersistenceHandler.update(dObj);
                }
                String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.Session_Termination.done", new String[]{operatedBy, userSessionTime});
                // On logout, the fixed auto-logon message replaces the operator and time reason.
                if (isLogout) {
                    reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.audit_reason.autologon_session_closed");
                }
                // The audit entry is attributed to "System" from "localhost", not to the acting
                // user.
                PersistenceHandler.resourceAudit(resourceName, loginName, "System", "localhost", AuditConstants.sessionTerminated, reason);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
        } finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }

    /**
     * Acts only on terminals held in the PMPUtils map. The audit entry is written before the user
     * sees the message and is disconnected.
     */
    private static void terminateSSHTelnetSession(Row sessionRow, boolean isLogout) {
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try {
            String auditId = sessionRow.get("AUDITID").toString();
            boolean hasVTinHashtable = PMPUtils.hasVirtualTerminal(auditId);
            if (hasVTinHashtable) {
                log.info("Going to terminate SSH / Telnet session with audit id : " + auditId);
                // The terminal is removed from the shared map before it is disconnected, so a
                // later lookup for the same audit id finds nothing and does not act twice.
                VirtualTerminal vt = PMPUtils.removeVirtualTerminal(auditId);
                Properties props = AutoLogonHelperUtil.getAuditValues((Long) sessionRow.get("AUDITID"));
                Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                String userSessionTime = dateFormat.format(time);
                String resourceName = props.getProperty("RESOURCENAME");
                String loginName = props.getProperty("LOGINNAME");
                String operatedBy = props.getProperty("OPERATEDBY");
                String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.Session_Termination.done", new String[]{operatedBy, userSessionTime});
                if (isLogout) {
                    reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.audit_reason.autologon_session_closed");
                }
                PersistenceHandler.resourceAudit(resourceName, loginName, "System", "localhost", AuditConstants.sessionTerminated, reason);
                String sessionTerminationMessage = I18NUserUtil.getMsg("java.TerminateSSHSession.TerminationMessage");
                vt.getEmulation().writeString("\n" + sessionTerminationMessage);
                // Give the user time to read the termination message before disconnecting
                Thread.sleep(3500);
                vt.disconnect(true, null);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
        } finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }

    /**
     * Unlike the SQL and SSH paths, there is no liveness check here. A gateway session gets a
     * "terminate:" message followed by the Spark SESSIONID, and the gateway name is recorded as
     * doneVia. A local session records doneVia as null.
     */
    private static void terminateRDPSession(Row recordedSessionRow, long gatewayId, boolean isLogout) {
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try {
            log.info("Going to terminate Spark session with audit id : " + recordedSessionRow.get("AUDITID").toString());
            String doneVia = null;
            if (gatewayId != 0L) {
                AgServerSessionAPI.getSparkSessionByGatewayId(gatewayId).sendMessageToServer("terminate:" + recordedSessionRow.get("SESSIONID").toString());
                doneVia = AppgatewayUIUtils.getAppGatewayName(gatewayId);
            } else {
                HandshakeManager.manager.terminateSession(recordedSessionRow.get("SESSIONID").toString());
            }
            Properties props = AutoLogonHelperUtil.getAuditValues((Long) recordedSessionRow.get("AUDITID"));
            Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
            String userSessionTime = dateFormat.format(time);
            String resourceName = props.getProperty("RESOURCENAME");
            String loginName = props.getProperty("LOGINNAME");
            String operatedBy = props.getProperty("OPERATEDBY");
            String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.Session_Termination.done", new String[]{operatedBy, userSessionTime});
            if (isLogout) {
                reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.audit_reason.autologon_session_closed");
            }
            PersistenceHandler.appgatewayResourceAudit(resourceName, loginName, "System", "localhost", AuditConstants.sessionTerminated, reason, doneVia);
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
        } finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }

    /**
     * When several rows match, the last one read wins. Returns null when nothing matches or when
     * any exception occurs, and that exception is logged only at FINE.
     */
    public static Long getSessionIdFromSSO(String jSSOidfromSession) {
        Long sessionId = null;
        try {
            Table baseTable = new Table("AaaAccHttpSession");
            SelectQuery sq = new SelectQueryImpl(baseTable);
            sq.addSelectColumn(new Column("AaaAccHttpSession", "SESSION_ID"));
            Criteria criteria = new Criteria(Column.getColumn("AaaAccHttpSession", "SSO_ID"), jSSOidfromSession, 0);
            sq.setCriteria(criteria);
            DataObject dob = PersistenceHandler.persistence.get(sq);
            Iterator rows = dob.getRows("AaaAccHttpSession");
            Row r = null;
            while (rows.hasNext()) {
                r = (Row) rows.next();
                sessionId = (Long) r.get("SESSION_ID");
            }
            return sessionId;
        } catch (Exception e) {
            log.fine("Exception occured while getting SessionId form Cookie!");
            return null;
        }
    }

    /**
     * On the RO server, the first id from AuthDBUtil is used. Returns null for a null or empty
     * list.
     */
    public static Object getSessionIdFromSSOForROServer(String jSSOidfromSession) {
        Object sessionId = null;
        List sessionIDS = AuthDBUtil.getSessionIds(jSSOidfromSession);
        if (sessionIDS != null && sessionIDS.size()>0) {
            sessionId = sessionIDS.get(0);
            return sessionId;
        } else {
            return sessionId;
        }
    }

    public static Long getSessionId(HttpServletRequest req) {
        String SSOFromCookie = (String) PasstrixliteUtil.getSessionDataTypeAttribute(req, "JSESSIONIDSSO");
        return getSessionIdFromSSO(SSOFromCookie);
    }

    /**
     * Maps each org id to {IDRANGESTART, IDRANGEEND}. A fresh array is made per row so entries do
     * not share one. Returns an empty map when no DataObject comes back.
     */
    public static HashMap<Long, Long[]> getOrganizationDetails() throws Exception {
        HashMap<Long, Long[]> orgDetailsHash = new HashMap<Long, Long[]>();
        Long[] idRange = null;
        DataObject orgDO = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", (Criteria) null);
        if (orgDO != null) {
            Iterator<?> orgItr = orgDO.getRows("Ptrx_OrganizationDetails");
            while (orgItr.hasNext()) {
                idRange = new Long[2];
                Row orgRow = (Row) orgItr.next();
                Long orgId = (Long) orgRow.get("ORGANIZATIONID");
                Long startId = (Long) orgRow.get("IDRANGESTART");
                Long endId = (Long) orgRow.get("IDRANGEEND");
                idRange[0] = startId;
                idRange[1] = (endId);
                orgDetailsHash.put(orgId, idRange);
            }
        }
        return orgDetailsHash;
    }

    /**
     * Closes this session in every org's Ptrx_OrgUserSessions_<orgId> table through the RO
     * persistence bean. Every org gets the same logout timestamp.
     */
    public static void closeOrgManagerUserSessions(Long sessionId) throws Exception {
        Timestamp logoutTime = new Timestamp(System.currentTimeMillis());
        HashMap<Long, Long[]> orgDetails = getOrganizationDetails();
        for (Object name : orgDetails.keySet()) {

            String orgId = String.valueOf(name);
            String tableName = "Ptrx_OrgUserSessions".concat("_").concat(orgId);
            try {
                // Org id "1" has no per-org session table of its own here and is always skipped.
                if (orgId != null && !"1".equals(orgId)) {
                    Table baseTable = new Table(tableName);
                    SelectQuery sq = new SelectQueryImpl(baseTable);
                    Column c = new Column(tableName, "CLOSETIME");
                    sq.addSelectColumn(c);
                    // c now points to SESSION_ID, and both the second select column and the
                    // criteria use it.
                    c = new Column(tableName, "SESSION_ID");
                    sq.addSelectColumn(c);
                    Criteria cr = new Criteria(c, sessionId, 0);
                    sq.setCriteria(cr);
                    DataObject dob = PersistenceHandler.persistence.get(sq);
                    Row r = dob.getRow(tableName);
                    // Only the first row is checked. A CLOSETIME that is already set is kept, so
                    // the first recorded logout time wins.
                    if (r != null && r.get("SESSION_ID").equals(sessionId) && r.get("CLOSETIME") == null) {
                        try {
                            UpdateQueryImpl query = new UpdateQueryImpl(tableName);
                            Criteria crit = new Criteria(new Column(tableName, "SESSION_ID"), sessionId, 0);
                            query.setCriteria(crit);
                            query.setUpdateColumn("CLOSETIME", logoutTime);
                            PasstrixliteUtil.getROPersistenceBean().update(query);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                log.log(Level.INFO, "Exception occured while updating USER SESSION CLOSETIME for ORG Manager in client org tables... ", e);
                throw e;
            }
        }
    }

    public static void closeOrgManagerUserSessionsForRO(Object sessionId) throws Exception {
        Timestamp logoutTime = new Timestamp(System.currentTimeMillis());
        HashMap<Long, Long[]> orgDetails = getOrganizationDetails();
        for (Object name : orgDetails.keySet()) {
            // Unlike closeOrgManagerUserSessions, this updates without first checking for an open
            // row. A session that was already closed gets its CLOSETIME overwritten with the new
            // time.
            String orgId = String.valueOf(name);
            String tableName = "Ptrx_OrgUserSessions".concat("_").concat(orgId);
            try {
                if (orgId != null && !"1".equals(orgId)) {
                    try {
                        UpdateQueryImpl query = new UpdateQueryImpl(tableName);
                        Criteria crit = new Criteria(new Column(tableName, "SESSION_ID"), sessionId, 0);
                        query.setCriteria(crit);
                        query.setUpdateColumn("CLOSETIME", logoutTime);
                        PasstrixliteUtil.getROPersistenceBean().update(query);

                    } catch (Exception e) {
                        // Failures are logged and swallowed for each org, so the remaining org
                        // tables are still updated.
                        log.log(Level.SEVERE, "Exception occured while updating USER SESSION CLOSETIME for ORG Manager in client org tables...", e.getMessage());
                    }
                }
            } catch (Exception e) {
                log.log(Level.INFO, "Exception occured while updating USER SESSION CLOSETIME for ORG Manager in client org tables... ", e);
                throw e;
            }
        }
    }

    /**
     * True when at least one row in the given table has this SESSION_ID.
     */
    public static Boolean isUserSessionAvailable(Long sessionId, String userSessionsTableName) throws Exception {
        Table tableName = new Table(userSessionsTableName);
        SelectQuery sq = new SelectQueryImpl(tableName);
        Column c = new Column(userSessionsTableName, "SESSION_ID");
        sq.addSelectColumn(c);
        Criteria cr = new Criteria(c, sessionId, 0);
        sq.setCriteria(cr);
        DataObject dob = PersistenceHandler.persistence.get(sq);
        Iterator it = dob.getRows(userSessionsTableName);
        if (it.hasNext()) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    public static void updateUserSession(HttpServletRequest req) throws Exception {
        String sessionIdSSO = (String) PasstrixliteUtil.getSessionDataTypeAttribute(req, "JSESSIONIDSSO");
        Long sessionID = getSessionIdFromSSO(sessionIdSSO);
        String userAgent = req.getHeader("user-agent");
        userAgent = PMPUtils.userAgentType(userAgent);
        int clientType = PMPAPIUtil.getClientType(req);
        // Client type 19 is recorded with the RemoteConnect label instead of the browser type.
        if (clientType == 19) {
            userAgent = I18NUserUtil.getMsg("java.clienttype.RemoteConnect");
        }
        String userSessionsTableName = MSPUtil.getUserSessionsTableName();
        // The RO server resolves the id through AuthDBUtil and passes the request. Otherwise the
        // id comes from AaaAccHttpSession and the remote host is passed.
        if (ClientUtil.isROServer()) {
            Object sessionId = getSessionIdFromSSOForROServer(sessionIdSSO);
            updateUserSession(sessionId, userAgent, userSessionsTableName, req);
        } else {
            String host = ClientUtil.getRemoteHost(req);
            updateUserSession(sessionID, userAgent, userSessionsTableName, host);
        }
    }

    public static void updateUserSession(Long sessionID) throws Exception {
        String userSessionsTableName = MSPUtil.getUserSessionsTableName();
        updateUserSession(sessionID, userSessionsTableName);
    }

    public static void updateUserSession(Long sessionId, String userSessionsTableName) throws Exception {
        // The user agent defaults to "unknown".
        updateUserSession(sessionId, "unknown", userSessionsTableName);
    }

    public static void updateUserSession(Long sessionID, String userAgent, String userSessionsTableName) throws Exception {
        // The (String) cast selects the host-string overload rather than the request overload. The
        // host is recorded as null.
        updateUserSession(sessionID, userAgent, userSessionsTableName, (String) null);
    }

    public static void updateUserSession(Long sessionID, String userAgent, String userSessionsTableName, String hostName)
            throws Exception {
        Table t = new Table("AaaAccSession");
        SelectQuery sq = new SelectQueryImpl(t);
        Column allCol = new Column("AaaAccSession", "*");
        sq.addSelectColumn(allCol);
        Column cC = new Column("AaaAccSession", "SESSION_ID");
        Criteria cr = new Criteria(cC, sessionID, 0);
        sq.setCriteria(cr);
        DataObject dob = PersistenceHandler.persistence.get(sq);
        // Nothing is written when the session id has no AaaAccSession row.
        if (dob.containsTable("AaaAccSession")) {
            Row row = dob.getRow("AaaAccSession");
            Long sessionid = (Long) row.get("SESSION_ID");
            Long accountId = (Long) row.get("ACCOUNT_ID");
            Long closeTime = (Long) row.get("CLOSETIME");
            DataObject userSession = PersistenceHandler.persistence.get("Ptrx_UserSessions", new Criteria(Column.getColumn("Ptrx_UserSessions", "SESSION_ID"), sessionid, 0));

            // A CLOSETIME of 0 marks a session that is still open, and a null CLOSETIME would fail
            // on unboxing here. A login row is written only the first time an open session is
            // seen. The existence check always reads Ptrx_UserSessions.
            if (closeTime == 0 && !userSession.containsTable("Ptrx_UserSessions")) {
                Long userId = PersistenceHandler.getUserIdFromAccountId(accountId);
                String userName = PersistenceHandler.getUserName(userId);
                String host = (String) row.get("USER_HOST");
                String emailId = PersistenceHandler.getEmail(userId);
                String rolename = PMPUserUtil.getUserRole(userId);
                String fullName = PMPUtils.getUserAuditName(userId);
                Long openTime = (Long) row.get("OPENTIME");
                Timestamp loginTime = new Timestamp(openTime);

                DataObject UsDob = PersistenceHandler.getNewDO();
                Row UsRow = new Row(userSessionsTableName);
                UsRow.set("SESSION_ID", sessionid);
                UsRow.set("USERNAME", userName);
                UsRow.set("ROLENAME", rolename);
                UsRow.set("OPENTIME", loginTime);
                UsRow.set("FULLNAME", fullName);
                UsRow.set("EMAILID", emailId);
                UsRow.set("USER_AGENT", userAgent);
                // A caller-supplied host name takes precedence over the host stored with the
                // session.
                UsRow.set("USER_HOST", hostName != null ? hostName : host);
                UsDob.addRow(UsRow);

                PasstrixliteUtil.getROPersistenceBean().update(UsDob);
            } else {
                Timestamp logoutTime = new Timestamp(closeTime);
                UpdateQueryImpl query = new UpdateQueryImpl(userSessionsTableName);
                Criteria crit = new Criteria(new Column(userSessionsTableName, "SESSION_ID"), sessionid, 0);
                query.setCriteria(crit);
                query.setUpdateColumn("CLOSETIME", logoutTime);
                PasstrixliteUtil.getROPersistenceBean().update(query);
            }
        }
    }

    /**
     * Writes a login row stamped with the current time for the signed-in account, with no check
     * for an existing row. accountId stays null when no credential is available.
     */
    public static void updateUserSession(Object sessionID, String userAgent, String userSessionsTableName, HttpServletRequest httpReq)
            throws Exception {
        Long accountId = null;
        if (PasstrixliteUtil.isCredentialAvailable()) {
            accountId = PasstrixliteUtil.getAccountID();
        }
        String userName = PersistenceHandler.getUserName(accountId);
        Long userId = PersistenceHandler.getUserIdFromAccountId(accountId);
        String host = ClientUtil.getRemoteHost(httpReq);
        String emailId = PersistenceHandler.getEmail(userId);
        String rolename = PMPUserUtil.getUserRole(userId);
        String fullName = PMPUtils.getUserAuditName(userId);
        Long openTime = System.currentTimeMillis();
        Timestamp loginTime = new Timestamp(openTime);

        DataObject UsDob = PersistenceHandler.getNewDO();
        Row UsRow = new Row(userSessionsTableName);
        UsRow.set("SESSION_ID", sessionID);
        UsRow.set("USERNAME", userName);
        UsRow.set("ROLENAME", rolename);
        UsRow.set("OPENTIME", loginTime);
        UsRow.set("FULLNAME", fullName);
        UsRow.set("EMAILID", emailId);
        UsRow.set("USER_AGENT", userAgent);
        UsRow.set("USER_HOST", host);
        UsDob.addRow(UsRow);

        PasstrixliteUtil.getROPersistenceBean().update(UsDob);
    }

    /**
     * Sets CLOSETIME to now on every row with this session id; an id with no row changes nothing.
     */
    public static void updateLogoutUserSession(Object sessionID, String userSessionsTableName) throws Exception {
        Long closeTime = System.currentTimeMillis();
        Timestamp logoutTime = new Timestamp(closeTime);
        UpdateQueryImpl query = new UpdateQueryImpl(userSessionsTableName);
        Criteria crit = new Criteria(new Column(userSessionsTableName, "SESSION_ID"), sessionID, 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CLOSETIME", logoutTime);
        PasstrixliteUtil.getROPersistenceBean().update(query);
    }

    /**
     * Returns 0 when the operation type is unknown or any step fails; errors are logged, not
     * thrown.
     */
    public static Long getAuditOperationTypeId(String operationType) throws DataAccessException {
        Long operationTypeId = 0L;
        try {
            // The lookup runs for the org id held by the current thread. A missing or non-numeric
            // org id makes parseLong throw, which is caught, so the result is 0.
            operationTypeId = (Long) OrganizationUtil.doThisForGivenOrg(
                    (dummyVal) -> {
                        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_AuditConfiguration"));
                        query.addSelectColumn(new Column("Ptrx_AuditConfiguration", "CONF_ID"));
                        query.setCriteria(new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationType, 0));
                        Long opTypeId = 0L;
                        DataObject auditConfDO;
                        try {
                            auditConfDO = PersistenceHandler.persistence.get(query);
                            opTypeId = auditConfDO.getFirstRow("Ptrx_AuditConfiguration").getLong("CONF_ID");
                        } catch (Exception exception1) {
                            log.log(Level.WARNING,exception1.getMessage(),exception1);
                        }
                        return opTypeId;
                    },
                    Long.parseLong(MSPUtil.getOrgIdFromThreadLocal()));
        } catch (Exception exception) {
            log.log(Level.WARNING,exception.getMessage(),exception);
        }

        return operationTypeId;
    }

    /**
     * Maps CONF_ID to OPERATION_TYPE. If the read fails, the returned map is empty or holds only
     * the rows read so far.
     */
    public static Map<Long, String> getAuditOperationTypes() throws DataAccessException {
        Map<Long, String> operationTypes = new HashMap<>();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_AuditConfiguration"));
        queryImpl.addSelectColumn(new Column("Ptrx_AuditConfiguration", "*"));

        try {
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_AuditConfiguration");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                operationTypes.put((Long) rw.get("CONF_ID"), (String) rw.get("OPERATION_TYPE"));
            }
        } catch (Exception e) {
            log.log(Level.INFO,e.getMessage(),e);
        }
        return operationTypes;
    }

    public static HashMap getAuditJson(Integer nextRowToBeFetched, Integer limit, String userName, String auditType, String duration, Long lastSyncedId, String dateCriteria, Long startTime, Long endTime)
            throws Exception {
        return getAuditJson(nextRowToBeFetched, limit, userName, auditType, duration, lastSyncedId, dateCriteria, startTime, endTime,false);
    }
    
    /**
     * Builds a map of audit rows in the user's language for one audit kind, with the ROWCOUNT
     * entry first.
     */
    public static HashMap getAuditJson(Integer nextRowToBeFetched, Integer limit, String userName, String auditType, String duration, Long lastSyncedId, String dateCriteria, Long startTime, Long endTime, boolean isCount)
            throws Exception {
        Date startDate = null;
        Date endDate = null;
        try {
            Calendar now = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar working = (Calendar) now.clone();
            // Formatting to a day string and reparsing it with a fixed clock time snaps to local
            // day bounds. LAST_7_DAYS covers eight calendar days: from midnight seven days back
            // through 23:59:59 today. An unknown or null duration leaves both dates null.
            if ("LAST_7_DAYS".equals(duration)) {
                working.add(Calendar.DAY_OF_YEAR, -7);
                
                startDate = _dateFormat.parse(formatter.format(working.getTime()) + " 00:00:00");
                endDate = _dateFormat.parse(formatter.format(now.getTime()) + " 23:59:59");
            } else if ("TODAY".equals(duration)) {
                startDate = _dateFormat.parse(formatter.format(now.getTime()) + " 00:00:00");
                endDate = _dateFormat.parse(formatter.format(now.getTime()) + " 23:59:59");
            } else if ("YESTERDAY".equals(duration)) {
                working.add(Calendar.DAY_OF_YEAR, -1);
                startDate = _dateFormat.parse(formatter.format(working.getTime()) + " 00:00:00");
                endDate = _dateFormat.parse(formatter.format(working.getTime()) + " 23:59:59");
            }
            String userAuditTableNme = MSPUtil.getAuditTableName();
            HashMap auditOutputHash = new LinkedHashMap();
            SelectQuery selectQuery = new SelectQueryImpl(new Table(userAuditTableNme));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"AUDITID"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"RESOURCEID"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"ACCOUNTID"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"RESOURCENAME"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"LOGINNAME"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"OPERATEDBY"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"IPADDRESS"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"CLIENTTYPE"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"OPERATIONTYPE"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"HELPDESKREQUESTID"));
            selectQuery.addSelectColumn(new Column("Ptrx_AuditConfiguration","CONF_ID"));
            selectQuery.addSelectColumn(new Column("Ptrx_AuditConfiguration","OPERATION_TYPE"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"NAME"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"USERNAME"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"LASTACCESSEDTIME"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme,"REASON"));

            selectQuery.addSelectColumn(new Column("Ptrx_LanguageMapping", "*"));
            selectQuery.addJoin(new Join(userAuditTableNme, "Ptrx_AuditConfiguration", new String[] { "OPERATIONTYPE" }, new String[] { "CONF_ID" }, 2));
            selectQuery.addJoin(new Join("Ptrx_AuditConfiguration", "Ptrx_LanguageMapping", new String[] { "OPERATION_TYPE" }, new String[] { "BASELANGUAGE" }, 2));
            String langId = I18NUtil.getLanguageId(userName);
            Criteria criteria = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), langId, 0);
            // User audits are picked out by a RESOURCENAME of N/A. Any other auditType selects
            // rows whose USERNAME is N/A.
            if ("User".equals(auditType)) {
                criteria = criteria.and(new Criteria(new Column(userAuditTableNme,"RESOURCENAME"), "N/A", 0));
            } else {
                criteria = criteria.and(new Criteria(new Column(userAuditTableNme,"USERNAME"), "N/A", 0));
            }
            // Only one time filter applies. A recognised duration wins over dateCriteria, which
            // wins over startTime and endTime. With none of them set, rows are not limited by
            // time.
            if (startDate != null && endDate != null) {
                Date[] datArr = new Date[2];
                datArr[0] = startDate;
                datArr[1] = endDate;
                criteria = criteria.and(new Criteria(new Column(userAuditTableNme,"LASTACCESSEDTIME"), datArr, 14));
            } else if (dateCriteria != null) {
                criteria = criteria.and(new Criteria(new Column(userAuditTableNme,"LASTACCESSEDTIME"), dateCriteria, 4));
            } else if (startTime != null && endTime != null) {
                // Epoch millis are rendered as local-time text with milliseconds before being
                // compared with LASTACCESSEDTIME.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                sdf.setTimeZone(TimeZone.getDefault());
                Date date = new Date(startTime);
                String startTimeConv = sdf.format(date);
                date = new Date(endTime);
                String endTimeConv = sdf.format(date);
                criteria = criteria.and(new Criteria(Column.getColumn(userAuditTableNme, "LASTACCESSEDTIME"), startTimeConv, 4));
                criteria = criteria.and(new Criteria(Column.getColumn(userAuditTableNme, "LASTACCESSEDTIME"), endTimeConv, 6));
            }

            if (lastSyncedId != null) {
                criteria = criteria.and(new Criteria(new Column(userAuditTableNme, "AUDITID"), lastSyncedId, 5));
            }
            selectQuery.setCriteria(criteria);

            // The count runs on a clone taken before the range and sort are added.
            // ALLRESOURCECOUNT is therefore the total number of matching rows, not the size of one
            // page.
            long totalRows = PersistenceUtil.getRowCount((SelectQuery) selectQuery.clone());
            HashMap rowCountMap = new HashMap();
            rowCountMap.put("ALLRESOURCECOUNT", totalRows);
            auditOutputHash.put("ROWCOUNT", rowCountMap);
            // Paging applies only when both values are given; otherwise every matching row is
            // fetched.
            if (nextRowToBeFetched != null && limit != null) {
                selectQuery.setRange(new Range(nextRowToBeFetched.intValue(), limit.intValue()));
            }
            selectQuery.addSortColumn(new SortColumn(userAuditTableNme, "AUDITID", true));
            DataObject auditDobj = PersistenceHandler.persistence.get(selectQuery);
            int size = 0;
            if (auditDobj.containsTable(userAuditTableNme)) {
                size = auditDobj.size(userAuditTableNme);
            }
            if(isCount) {
                HashMap auditSizeHash = new LinkedHashMap();
                // COUNT is the size of the fetched page after any range, not the total; the total
                // is under ROWCOUNT.
                auditSizeHash.put("COUNT", size);
                auditOutputHash.put(1, auditSizeHash);
            } else {
                if (auditDobj.containsTable(userAuditTableNme)) {
                    Iterator auditItr = auditDobj.getRows(userAuditTableNme);
                    // Result keys count from 1 in fetch order. They follow the ROWCOUNT entry
                    // because the map keeps insertion order.
                    for (int i = 1; auditItr.hasNext(); ++i) {

                        Row auditRow = (Row) auditItr.next();
                        // The joined configuration and language rows are read back from the same
                        // DataObject. If one is missing, an exception makes the whole method
                        // return null.
                        Row auditConfigRow = auditDobj.getRow("Ptrx_AuditConfiguration", new Criteria(new Column("Ptrx_AuditConfiguration", "CONF_ID"), auditRow.get("OPERATIONTYPE"), 0));

                        Row langRow = auditDobj.getRow("Ptrx_LanguageMapping", new Criteria(new Column("Ptrx_LanguageMapping", "BASELANGUAGE"), auditConfigRow.get("OPERATION_TYPE"), 0));
                        HashMap auditIDHash = new LinkedHashMap();
                        auditIDHash.put("Audit ID", auditRow.get("AUDITID"));
                        if(!("User".equals(auditType))) {
                            auditIDHash.put("Resource ID", auditRow.get("RESOURCEID"));
                            auditIDHash.put("Resource Name", auditRow.get("RESOURCENAME"));
                            auditIDHash.put("User Account ID", auditRow.get("ACCOUNTID"));
                            auditIDHash.put("User Account", auditRow.get("LOGINNAME"));
                            auditIDHash.put("Ticket ID", auditRow.get("HELPDESKREQUESTID"));
                        }
                        auditIDHash.put("Operation Type", langRow.get("TRANSLATEDLANGUAGE"));
                        auditIDHash.put("Operated by", auditRow.get("OPERATEDBY"));
                        auditIDHash.put("IP Address", auditRow.get("IPADDRESS"));
                        auditIDHash.put("User Name", auditRow.get("USERNAME"));

                        auditIDHash.put("Time Stamp", auditRow.get("LASTACCESSEDTIME"));
                        auditIDHash.put("Reason", auditRow.get("REASON"));
                        auditIDHash.put("User's Full Name", auditRow.get("NAME"));
                        auditIDHash.put("Client Type", PMPAPIUtil.getClientType((Integer) auditRow.get("CLIENTTYPE")));
                        String timeDateStr = auditRow.get("LASTACCESSEDTIME").toString();
                        // Timestamp.toString trims trailing zeros from the fraction, so the text
                        // has one to three digits after the point. The optional sections accept
                        // each length: ".5" reads as 500 ms and ".125" as 125 ms.
                        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS][SS][S]");
                        LocalDateTime dateTime = LocalDateTime.parse(timeDateStr, dtf);
                        // TIME is epoch millis, reading the stored local time in the JVM default
                        // zone.
                        auditIDHash.put("TIME", dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                        auditOutputHash.put(i, auditIDHash);
                    }
                }
                // rowCountMap is already held in auditOutputHash, so this put still shows up under
                // ROWCOUNT. It is set only when isCount is false.
                rowCountMap.put("numberOfRowsFetched", size);
            }

            return auditOutputHash;
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception occured while fetching audit details... ", e);
            return null;
        }
    }

    /**
     * Returns null when no configuration row has this id or the read fails.
     */
    public static String getAuditOperationTypeFromId(Long operationTypeId) throws DataAccessException {
        String operationType = null;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_AuditConfiguration"));
        Column column = new Column("Ptrx_AuditConfiguration", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = null;
        criteria = new Criteria(new Column("Ptrx_AuditConfiguration", "CONF_ID"), operationTypeId, 0);
        queryImpl.setCriteria(criteria);
        try {
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_AuditConfiguration");
            if (it.hasNext()) {
                Row rw = (Row) it.next();
                operationType = (String) rw.get("OPERATION_TYPE");
            }
            return operationType;
        } catch (Exception e) {
            e.printStackTrace();
            return operationType;
        }
    }    
    
    /**
     * Method to store audit into PTRX_DASHBOARDINFO table
     * 
     * @param schName
     * @param createdBy
     * @param recordAudit
     */
    public static void storeAuditDataForDashboard(String schName, String createdBy, boolean recordAudit) {
        String source = "storeAuditDataForDashboard - Method to store audit into PTRX_DASHBOARDINFO table";
        log.log(Level.FINEST,
                source);

        Long auditTimeStamp = System.currentTimeMillis();
        // Kept for the failure audit, which needs the run's start time.
        Timestamp startTime = new Timestamp(auditTimeStamp);

        ArrayList<String> chartParamList = new ArrayList<String>(Arrays.asList(new String[] { "PASSWORDREPORT", "USERACTIVITY" }));

        JSONObject finalJSON = new JSONObject();
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        Long taskAuditId = 0L;
        try {
            // taskAuditId stays 0 when no audit is recorded.
            if (recordAudit) {
                taskAuditId = taskAudit_Start(schName, createdBy, AuditConstants.systemSchedule, I18NUtil.getMsg("jsp.ViewScheduleDetails.Audit_Update_Schedule"));
            }
            
			for (String chartParam : chartParamList) {
				getJsonForChartParams(chartParam, "", finalJSON, true, "");
			}

            log.log(Level.FINEST,"storeAuditDataForDashboard - Creatig connection to store audit into PTRX_DASHBOARDINFO table");
            // A null or non-numeric org id throws here and ends in the failure path below.
            Long orgID=Long.parseLong(orgId);
            // One dashboard row per organization: the first existing row is overwritten, otherwise
            // a new one is inserted.
            DataObject storeData = PersistenceHandler.getObjects("Ptrx_DashboardInfo", new Criteria(new Column("Ptrx_DashboardInfo", "ORGANIZATIONID"), orgID, 0));
            Long currentTime = System.currentTimeMillis();
            Row saveData = new Row("Ptrx_DashboardInfo");
            if (!storeData.isEmpty()) {
                saveData = storeData.getFirstRow("Ptrx_DashboardInfo");
                saveData.set("DASHBOARD_DATA", finalJSON.toString());
                saveData.set("TIMESTAMP", new Timestamp(currentTime));
                storeData.updateRow(saveData);
            } else {
                saveData.set("ORGANIZATIONID", orgID);
                saveData.set("DASHBOARD_DATA", finalJSON.toString());
                saveData.set("TIMESTAMP", new Timestamp(currentTime));
                storeData.addRow(saveData);
            }
            PersistenceHandler.update(storeData);
            auditTimeStamp = System.currentTimeMillis();
            Timestamp endTime = new Timestamp(auditTimeStamp);
            // The finish entry is recorded only after the dashboard row is saved. Any exception
            // before that point goes to the failure audit instead.
            if (recordAudit) {
                taskAudit_Finish(taskAuditId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), schName, AuditConstants.systemSchedule, I18NUtil.getMsg("jsp.ViewScheduleDetails.Audit_Update_Schedule"));
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "storeAuditDataForDashboard - Exception occured while storing audit details... ", ex);
            auditTimeStamp = System.currentTimeMillis();
            Timestamp endTime = new Timestamp(auditTimeStamp);
            if (recordAudit) {
                handleTaskAuditFailure(schName, startTime, endTime, createdBy, I18NUtil.getMsg("jsp.ViewScheduleDetails.Audit_Update_Schedule"));
            }
        }
    }

    /**
     * Records a failed scheduled task as a start entry followed at once by a finish entry with the
     * failure status, so the failure still appears in the task audit.
     */
    public static void handleTaskAuditFailure(String schName, Timestamp startTime, Timestamp endTime, String createdBy, String taskName) {
        try {
            Long taskAuditId = taskAudit_Start(schName, createdBy, AuditConstants.systemSchedule, taskName);
            taskAudit_Finish(taskAuditId, I18NUtil.getMsg("mc.Failure"), schName, AuditConstants.systemSchedule, taskName);
        } catch (Exception ex) {
            // Only logged, so a failure to write the audit never reaches the caller's own error
            // handling.
            log.log(Level.SEVERE, "handleTaskAuditFailure - Exception occured in adding Task Audit... ", ex);
        }
    }


    /**
     * Fills finalJson with one count map per operation-type group of chartParam. Results are keyed
     * by time bucket, and each goes to a fixed key such as "pwd_passwordChangedMap". A group whose
     * type matches none of the checks below is counted but not stored.
     */
    public static void getJsonForChartParams(String chartParam, String timeLineParam, JSONObject finalJson, boolean isFromSchdule, String startingTimeStamp) {

        try {
            Calendar now = Calendar.getInstance();
            int currentMonth = now.get(Calendar.MONTH) + 1;  //To get current month
            int currentYear = now.get(Calendar.YEAR); //To get current year
            int previousYear = currentYear - 1;
            // The twelve-month window ends in the current month, so it starts in the current year
            // only when the current month is December.
            int startYear = (currentMonth == 12) ? currentYear : previousYear;
            // The argument is never positive for months 1 to 12. For example, March gives 3 - 12 =
            // -9.
            int startMonth = DashBoardUtils.getStartMonth(currentMonth - 12); //To retrieve start month from previous year
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            List operationsTypeList = DashBoardUtils.getNewOperationTypeForChart(chartParam);
            JSONObject opTypeJson;
            Iterator operationTypeItr = operationsTypeList.iterator();
            // Each element is itself a list of type names. A list with several names is counted as
            // one combined group.
            while (operationTypeItr.hasNext()) {
                List<String> operationTypeList = (ArrayList) operationTypeItr.next();
                boolean isMultipleOpTypes = false;
                String operationType = "";
                // operationType is set only for a single-name list. With several names it stays
                // blank, and only the contains check on userLoggedin below can file the result.
                if (operationTypeList.size() == 1) {
                    operationType = operationTypeList.get(0);
                }
                // True only for two or more names. This selects the combined query in
                // getQueryForGivenLimit.
                if (!operationTypeList.isEmpty() && operationTypeList.size() > 1) {
                    isMultipleOpTypes = true;
                }
                opTypeJson = new JSONObject();
                // Scheduled runs always use the fixed twelve-month window. Other runs follow
                // timeLineParam and startingTimeStamp.
                if (isFromSchdule) {
                    opTypeJson = operationTypeBasedAuditCountForSchedule(orgId, startMonth, startYear, operationTypeList, isMultipleOpTypes);
                } else {
                    opTypeJson = operationTypeBasedAuditCountRuntime(orgId, timeLineParam, startingTimeStamp, operationTypeList, isMultipleOpTypes);
                }

                if ("PASSWORDREPORT".equals(chartParam)) {

                    if (operationType.equals(AuditConstants.passwordChanged)) {
                        finalJson.put("pwd_passwordChangedMap", opTypeJson);

                    }
                    if (operationType.equals(AuditConstants.passwordRequested)) {
                        finalJson.put("pwd_passwordRequestedMap", opTypeJson);

                    }
                    if (operationType.equals(AuditConstants.passwordRetrieved)) {
                        finalJson.put("pwd_passwordRetrievedMap", opTypeJson);
                    }
                    if (operationType.equals(I18NUserUtil.getMsg("java.dashboardutils.RemoteConnections"))) {
                        finalJson.put("pwd_remoteConnectionsMap", opTypeJson);
                    }
                }else{
                    // This check uses contains rather than equals, so a multi-name group that
                    // includes userLoggedin is stored here.
                    if (operationTypeList.contains(AuditConstants.userLoggedin)){
                        finalJson.put("user_LoggedinMap",opTypeJson);
                    }
                    if (operationType.equals(AuditConstants.userLoggedout)){
                        finalJson.put("user_LoggedoutMap",opTypeJson);
                    }
                    if (operationType.equals(AuditConstants.userAuthenticationFailed)){
                        finalJson.put("user_AuthenticationFailedMap",opTypeJson);
                    }
                    if (operationType.equals(AuditConstants.accessForbidden)){
                        finalJson.put("user_AccessForbiddenMap",opTypeJson);
                    }
                    if (operationType.equals(AuditConstants.harmfulContentEntered)){
                        finalJson.put("user_HarmfulContentEnteredMap",opTypeJson);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure stops the loop. finalJson keeps the maps already put before the failure.
            log.log(Level.SEVERE, "getJsonForChartParams - Exception occured in getJsonForChartParams... ", ex);
        }
    }

    /**
     * Counts audit rows per calendar month for twelve consecutive months, starting at
     * startMonth/startYear. Keys are the month numbers 1 to 12, so each key appears once per
     * window.
     */
    public static JSONObject operationTypeBasedAuditCountForSchedule(String orgIdForQuery, int startMonth, int startYear, List<String> operationTypeList, boolean isMultipleOpTypes) {
        log.log(Level.FINEST, "operationTypeBasedAuditCountForSchedule - Constructing query based on operation type for one year... ");
        JSONObject opTypeBasedJson = new JSONObject();
        try {
            String userAuditTableName = MSPUtil.getAuditTableName();
            String recordedSessionTableName = MSPUtil.getRecordedSessionTableName();
            for (int months = 0; months < 12; months++) {
                // Rolls over into January of the next year. For example, a start of 11 in year Y
                // gives 11, 12, then 1 to 10 of year Y+1. A startMonth below 1 makes YearMonth.of
                // throw, and the outer catch then returns the months gathered so far.
                if (startMonth > 12) {
                    startMonth = 1;
                    startYear++;
                }
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                // A single-digit month such as "3" still parses against the "MM" pattern.
                String startDate = startYear + "-" + startMonth + "-" + "01" + " " + "00:00:00.000";
                Date startTime = dateFormat.parse(startDate);
                YearMonth yearMonthObject = YearMonth.of(startYear, startMonth);
                // The end day comes from the real month length, e.g. 29 for a leap-year February.
                // Together with 23:59:59.999 the range covers the whole month.
                int endDayDate = yearMonthObject.lengthOfMonth();
                String endDate = startYear + "-" + startMonth + "-" + endDayDate + " 23:59:59.999";
                Date endTime = dateFormat.parse(endDate);

                SelectQuery query = getQueryForGivenLimit(userAuditTableName, recordedSessionTableName, operationTypeList, startTime, endTime, isMultipleOpTypes);

                try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
                     DataSet dataSet = selectQueryUtil.execute(query, true);) {
                    while (dataSet.next()) {
                        String count = dataSet.getString(1);
                        // The count query yields one row, so each month key is written once. If
                        // the query fails or the count exceeds the int range, that month is left
                        // out and the loop goes on.
                        opTypeBasedJson.put(String.valueOf(startMonth), Integer.valueOf(count));
                    }
                } catch (Exception exception) {
                    log.log(Level.SEVERE, "Exception occurred in BASE QUERY Result set... ", exception);
                }
                startMonth++;
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, "operationTypeBasedAuditCountForSchedule - Exception occurred operationTypeBasedAuditCountForSchedule... ", exception);
        }
        return opTypeBasedJson;
    }

    /**
     * Counts audit rows in consecutive buckets ending now. MONTHS uses calendar months from
     * startingTimeStamp. MINUTES, HOURS and DAYS always use twelve buckets.
     */
    public static JSONObject operationTypeBasedAuditCountRuntime(String orgIdForQuery,String timeLineParam, String startingTimeStamp, List<String> operationTypeList, boolean isMultipleOpTypes) {
        log.log(Level.FINEST, "operationTypeBasedAuditCountRuntime - Constructing query based on operation type for runtime... ");
        JSONObject opTypeBasedJson = new JSONObject();
        try {
            String userAuditTableName = MSPUtil.getAuditTableName();
            String recordedSessionTableName = MSPUtil.getRecordedSessionTableName();
            Calendar now = Calendar.getInstance();
            int currentMonth = now.get(Calendar.MONTH) + 1;  //To get current month
            int startMonth = 0;
            int startYear = 0;
            int timeUnit = 0;
            int chartLengthCount = 0;
            if ("MONTHS".equals(timeLineParam)) {
                Calendar cal = Calendar.getInstance();
                // Timestamp.valueOf rejects text that is not in yyyy-[m]m-[d]d hh:mm:ss form. The
                // outer catch then returns an empty result.
                Timestamp startTimeStmp = Timestamp.valueOf(startingTimeStamp);
                cal.setTime(startTimeStmp);
                startMonth = cal.get(Calendar.MONTH) + 1;
                // Only the month fields are compared, and the year is ignored. For example,
                // current month 8 and start month 3 give 5.
                startMonth = currentMonth - startMonth;
                if (startMonth <= 0) {
                    startMonth = DashBoardUtils.getAbsoluteMonth(startMonth);
                }
                // A difference of 5 gives 6 buckets, March through August.
                if (startMonth > 12) {
                    chartLengthCount = 12;
                }else if(startMonth == 12){
                    chartLengthCount = 1;
                }else{
                    chartLengthCount = startMonth + 1;
                }
                // The difference was only needed for the bucket count. The loop walks forward from
                // the stamp's own month and year.
                startMonth = cal.get(Calendar.MONTH) + 1; //To get start month from the start time
                startYear = cal.get(Calendar.YEAR); //To get start Year
            }else{
                chartLengthCount = 12; // for other time line params
            }
            for (int timeParam = 0; timeParam < chartLengthCount; timeParam++) {

                String startDate = "";
                String endDate = "";

                // Bucket 0 is the oldest. For example, at 10:37:25 bucket 0 spans 10:26 to 10:27
                // and bucket 11 spans 10:37 to 10:38, which includes the current partial minute.
                if ("MINUTES".equals(timeLineParam)) {
                    Date date = new Date();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    date = new Date(date.getTime());
                    String[] dateTime = dateFormat.format(date).split(" ");
                    String[] timeArr = dateTime[1].split(":");
                    // Truncates now to the start of the minute by rebuilding the formatted text
                    // with zero seconds.
                    startDate = dateTime[0] + " " + timeArr[0] + ":" + timeArr[1] + ":00.000";
                    date = dateFormat.parse(startDate);
                    Timestamp currentTimeStamp = new Timestamp(date.getTime());
                    long currentTimeInMilliseconds = currentTimeStamp.getTime();
                    long milliSecondsFor12Minutes = TimeUnit.MINUTES.toMillis((11 - timeParam));
                    long milliSecondsBefore12TimeUnits = currentTimeInMilliseconds - milliSecondsFor12Minutes;
                    date = new Date(milliSecondsBefore12TimeUnits);
                    startDate = dateFormat.format(date);
                    long endMilliSec = milliSecondsBefore12TimeUnits + TimeUnit.MINUTES.toMillis(1);
                    date = new Date(endMilliSec);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    endDate = dateFormat.format(date);
                    log.log(Level.FINEST, "Start Time Minutes = {0}", new Object[]{startDate});
                    log.log(Level.FINEST, "End Time Minutes = {0}", new Object[]{endDate});
                    Timestamp lastAccessedTime1 = Timestamp.valueOf(startDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(lastAccessedTime1);
                    // The key is minute-of-hour. Twelve consecutive minutes never repeat a key,
                    // and the same holds for hours below.
                    timeUnit = cal.get(Calendar.MINUTE);

                } else if ("HOURS".equals(timeLineParam)) {
                    Date date = new Date();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    date = new Date(date.getTime());
                    String[] dateTime = dateFormat.format(date).split(" ");
                    String[] timeArr = dateTime[1].split(":");
                    // Truncates now to the start of the hour.
                    startDate = dateTime[0] + " " + timeArr[0] + ":" + "00:00.000";
                    date = dateFormat.parse(startDate);
                    Timestamp currentTimeStamp = new Timestamp(date.getTime());
                    long currentTimeInMilliseconds = currentTimeStamp.getTime();
                    long milliSecondsFor12Hours = TimeUnit.HOURS.toMillis((11 - timeParam));
                    long milliSecondsBefore12TimeUnits = currentTimeInMilliseconds - milliSecondsFor12Hours;
                    date = new Date(milliSecondsBefore12TimeUnits);
                    startDate = dateFormat.format(date);
                    long endMilliSec = milliSecondsBefore12TimeUnits + TimeUnit.HOURS.toMillis(1);
                    date = new Date(endMilliSec);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    endDate = dateFormat.format(date);
                    log.log(Level.FINEST, "Start Time Hours = {0}", new Object[]{startDate});
                    log.log(Level.FINEST, "End Time Hours = {0}", new Object[]{endDate});
                    Timestamp lastAccessedTime1 = Timestamp.valueOf(startDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(lastAccessedTime1);
                    timeUnit = cal.get(Calendar.HOUR_OF_DAY);

                } else if ("DAYS".equals(timeLineParam)) {
                    DateFormat dateFormatTilMills = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    Long currentTimeInMilliseconds = System.currentTimeMillis();
                    // Steps back whole 24-hour spans from now, then keeps only the date part. Each
                    // bucket is that calendar day.
                    Long milliSecondsFor12Days = TimeUnit.DAYS.toMillis((11 - timeParam));
                    Long milliSecondsBefore12Days = currentTimeInMilliseconds - milliSecondsFor12Days;
                    Date date = new Date(milliSecondsBefore12Days);
                    String[] dateTime = dateFormatTilMills.format(date).split(" ");
                    startDate = dateTime[0] + " " + "00:00:00.000";
                    endDate = dateTime[0] + " " + "23:59:59.000";
                    Timestamp lastAccessedTime1 = Timestamp.valueOf(startDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(lastAccessedTime1);
                    // The key is day-of-month. Twelve consecutive days cannot repeat a value,
                    // because every month has at least 28 days.
                    timeUnit = cal.get(Calendar.DAY_OF_MONTH);

                } else if ("MONTHS".equals(timeLineParam)) {
                    Timestamp startTimeStamp = Timestamp.valueOf(startingTimeStamp);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(startTimeStamp);
                    // Same rollover as the scheduled count, e.g. 12 in year Y is followed by 1 in
                    // year Y+1.
                    if (startMonth > 12) {
                        startMonth = 1;
                        startYear++;
                    }
                    startDate = startYear + "-" + startMonth + "-" + "01" + " " + "00:00:00.000";
                    YearMonth yearMonthObject = YearMonth.of(startYear, startMonth);
                    int endDayDate = yearMonthObject.lengthOfMonth();
                    endDate = startYear + "-" + startMonth + "-" + endDayDate + " 23:59:59.999";
                    Timestamp lastAccessedTime1 = Timestamp.valueOf(startDate);
                    Calendar calx = Calendar.getInstance();
                    calx.setTime(lastAccessedTime1);
                    timeUnit = calx.get(Calendar.MONTH) + 1;
                    startMonth++;
                }
                // An unrecognised timeLineParam leaves both bounds unset. The parse then fails and
                // the outer catch returns what was collected, which is nothing on the first pass.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Date startTime = dateFormat.parse(startDate);
                Date endTime = dateFormat.parse(endDate);

                SelectQuery query = getQueryForGivenLimit(userAuditTableName, recordedSessionTableName, operationTypeList, startTime, endTime, isMultipleOpTypes);

                log.log(Level.FINEST, "baseQuery = " + query);
                try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
                     DataSet dataSet = selectQueryUtil.execute(query, true);) {
                    while (dataSet.next()) {
                        String count = dataSet.getString(1);
                        opTypeBasedJson.put(String.valueOf(timeUnit), Integer.valueOf(count));
                    }
                } catch (Exception exception) {
                    log.log(Level.SEVERE, "Exception occurred in BASE QUERY Result set... ", exception);
                }


            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, "operationTypeBasedAuditCountForSchedule - Exception occurred operationTypeBasedAuditCountForSchedule... ", exception);
        }
        return opTypeBasedJson;
    }

    /**
     * Joins the names as quoted values for an IN list. For example, ["X","Y"] gives "'X' , 'Y' ".
     * An empty list throws StringIndexOutOfBoundsException, because the trim goes below zero.
     */
    public static String getOperationTypesForInCriteria(ArrayList operationTypeList) {
        StringBuilder operationTypes = new StringBuilder();
        String opTypes = "";
        for (int opTypeIndex = 0; opTypeIndex < operationTypeList.size(); opTypeIndex++) {
            String operationType = (String) operationTypeList.get(opTypeIndex);
            operationTypes.append("'").append(operationType).append("' , ");
        }
        opTypes = operationTypes.toString();
        // Drops the trailing ", " from the final "' , ".
        opTypes = opTypes.substring(0, opTypes.length() - 2);
        return opTypes;
    }

    //use for operation type based (including remote connection also)
    public static SelectQuery getQueryForGivenLimit(String userAuditTableName, String recordedSessionTableName, List<String> operationTypeList, Date startTime, Date endTime, boolean isMultipleOpTypes) {

        // Builds a single-row COUNT(*) query over the audit table, joined to
        // Ptrx_AuditConfiguration to reach the type name. The LASTACCESSEDTIME range is startTime
        // to endTime. The branch order below decides which query a list gets.
        SelectQuery baseQuery = null;
        try {
            // Multi-name lists are checked first, so a group that includes a remote-connection or
            // password name still gets the combined IN query.
            if (isMultipleOpTypes) {
                baseQuery = new SelectQueryImpl(new Table(userAuditTableName, userAuditTableName));
                baseQuery.addJoin(new Join(new Table(userAuditTableName, userAuditTableName), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(userAuditTableName, "OPERATIONTYPE"), 0), 2));

                Column countColumn = Column.getColumn(null, "*").count();
                // The count is typed BIGINT, but callers read it back through Integer.valueOf.
                countColumn.setType(Types.BIGINT);
                baseQuery.addSelectColumn(countColumn);
                baseQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationTypeList.toArray(new String[0]), 8).and(new Criteria(Column.getColumn(userAuditTableName, "LASTACCESSEDTIME"), new Date[]{startTime, endTime}, 14)));
            }else if (operationTypeList.contains(I18NUserUtil.getMsg("java.dashboardutils.RemoteConnections"))) {
                baseQuery = new SelectQueryImpl(new Table(userAuditTableName, userAuditTableName));
                baseQuery.addJoin(new Join(new Table(userAuditTableName, userAuditTableName), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(userAuditTableName, "OPERATIONTYPE"), 0), 2));
                baseQuery.addJoin(new Join(new Table(userAuditTableName, userAuditTableName), new Table(recordedSessionTableName, recordedSessionTableName), new Criteria(Column.getColumn(recordedSessionTableName, "AUDITID"), Column.getColumn(userAuditTableName, "AUDITID"), 0), 2));
                Column countColumn = Column.getColumn(null, "*").count();
                countColumn.setType(Types.BIGINT);
                baseQuery.addSelectColumn(countColumn);
                baseQuery.setCriteria(((new Criteria(Column.getColumn(userAuditTableName, "LASTACCESSEDTIME"), new Date[]{startTime, endTime}, 14))));
            } else if (operationTypeList.contains(AuditConstants.passwordRetrieved)) {
                baseQuery = new SelectQueryImpl(new Table(userAuditTableName, userAuditTableName));
                baseQuery.addJoin(new Join(new Table(userAuditTableName, userAuditTableName), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn(userAuditTableName, "OPERATIONTYPE"), Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), 0), 2));
                baseQuery.addJoin(new Join(new Table(userAuditTableName, userAuditTableName), new Table(recordedSessionTableName, recordedSessionTableName), new Criteria(Column.getColumn(recordedSessionTableName, "AUDITID"), Column.getColumn(userAuditTableName, "AUDITID"), 0), 1));
                Column countColumn = Column.getColumn(null, "*").count();
                countColumn.setType(Types.BIGINT);
                baseQuery.addSelectColumn(countColumn);
                baseQuery.setCriteria(((new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), AuditConstants.passwordRetrieved, 0)).and(new Criteria(Column.getColumn(userAuditTableName, "LASTACCESSEDTIME"), new Date[]{startTime, endTime}, 14))).and(new Criteria(Column.getColumn(userAuditTableName, "USERNAME"), "N/A", 0)).and(new Criteria(Column.getColumn(recordedSessionTableName, "AUDITID"), null, 0)));
            } else if (operationTypeList.contains(AuditConstants.passwordChanged)) {
                baseQuery = new SelectQueryImpl(new Table(userAuditTableName, userAuditTableName));
                baseQuery.addJoin(new Join(new Table(userAuditTableName, userAuditTableName), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(userAuditTableName, "OPERATIONTYPE"), 0), 2));
                Column countColumn = Column.getColumn(null, "*").count();
                countColumn.setType(Types.BIGINT);
                baseQuery.addSelectColumn(countColumn);
                baseQuery.setCriteria(((new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), AuditConstants.passwordChanged, 0)).and(new Criteria(Column.getColumn(userAuditTableName, "LASTACCESSEDTIME"), new Date[]{startTime, endTime}, 14))).and(new Criteria(Column.getColumn(userAuditTableName, "USERNAME"), "N/A", 0)));
            }else {
                baseQuery = new SelectQueryImpl(new Table(userAuditTableName, userAuditTableName));
                baseQuery.addJoin(new Join(new Table(userAuditTableName, userAuditTableName), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(userAuditTableName, "OPERATIONTYPE"), 0), 2));
                Column countColumn = Column.getColumn(null, "*").count();
                countColumn.setType(Types.BIGINT);
                baseQuery.addSelectColumn(countColumn);
                baseQuery.setCriteria(((new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationTypeList.get(0), 0)).and(new Criteria(Column.getColumn(userAuditTableName, "LASTACCESSEDTIME"), new Date[]{startTime, endTime}, 14))));

            }

        } catch (Exception exception) {
            log.log(Level.SEVERE, "Exception occurred in Execute and return data method... ", exception);

        }
        // Returns null whenever building the query fails. The callers pass that on to execute
        // inside their own try, so the bucket is skipped.
        return baseQuery;
    }

	public static void reconfigureAuditSchedules() throws Exception {

		String scheduleName = "Audit_Purge";
		String workFlowName = scheduleName;
		String msg = "java.AuditUtils.Audit_Purge_Schedule";

		// Runs only when the combined "Audit_Purge" schedule is absent, so repeated calls create
		// it once.
		if (!ScheduleUtil.isScheduleAvailable(scheduleName)) {
			ArrayList<String> scheduleNames = new ArrayList();
			scheduleNames.add("Resource_Audit_Purge");
			scheduleNames.add("User_Audit_Purge");
			scheduleNames.add("Task_Audit_Purge");
			scheduleNames.add("RESOURCE_AUDIT_DIGEST");
			scheduleNames.add("USER_AUDIT_DIGEST");
			scheduleNames.add("TASK_AUDIT_DIGEST");
			scheduleNames.add("Resource_Audit_Notify");
			scheduleNames.add("User_Audit_Notify");
			scheduleNames.add("Task_Audit_Notify");

			// To Delete Old Schedules created Prior.

			PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchNames(scheduleNames, true, 12);

			ScheduleUtil scheduleUtil = new ScheduleUtil();
			ScheduleContext scheduleContext = scheduleUtil.constructSystemScheduleContext(scheduleName);
			scheduleContext.setScheduleName(scheduleName);
			scheduleContext.setWorkFlowName(workFlowName);
			Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);
			ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 1001, true);
		}

	}
	
	public static void scheduleAuditPopulationForDashboard(boolean removeSchedule) throws Exception{
		boolean isScheduleAvailable = ScheduleUtil.isScheduleAvailable("AUDIT_COUNT_UPDATE");
		String schName = "AUDIT_COUNT_UPDATE";
		// Creates the schedule only when it does not exist yet and removeSchedule is false; in
		// every other case nothing happens.
		if(!isScheduleAvailable && !removeSchedule) {
			ScheduleUtil scheduleUtil = new ScheduleUtil();
			ScheduleContext scheduleContext = scheduleUtil.constructSchCtxtAuditPopulation();
			scheduleContext.setScheduleName(schName);
			scheduleContext.setWorkFlowName("PMPAuditCountUpdate");
			Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);
			String msg = "jsp.ViewScheduleDetails.Audit_Update_Schedule";
			ViewScheduleDetails.addScheduleDisplayName(instanceID, msg , 14, true);
		}
	}
	
	public static ArrayList getConvertedAuditList(String[] opTypeArray) {
		ArrayList<String> arrList = new ArrayList<>();
		// Null or empty input yields an empty list, never null.
		if (opTypeArray != null && opTypeArray.length > 0) {
			Arrays.stream(opTypeArray).forEach(opType->arrList.add(opType.toLowerCase()));
		} 
		return arrList;
	}
	
	
	private static ArrayList<String> getAmpAuditConstants() {
		ArrayList<String> ampAuditConstants = new ArrayList<String>();
		ampAuditConstants.add(I18NUtil.getMsg("amp.connection.collaborate_session_created"));
		ampAuditConstants.add(I18NUtil.getMsg("amp.connection.collaborate_session_terminated"));
		ampAuditConstants.add(I18NUtil.getMsg("amp.connection.collaborate_session_error"));
		return ampAuditConstants;
	}

	private static boolean canUserTerminateSession(Long loggedInUserId, Long sessionId) {
		boolean isAllowed = false;
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		String userSessionsTableName = "Ptrx_UserSessions";
		// A null org id or "1" uses the shared sessions table; any other org uses its own table,
		// e.g. org "25" gives "Ptrx_OrgUserSessions_25".
		if (orgId != null && !"1".equals(orgId)) {
			userSessionsTableName = "Ptrx_OrgUserSessions_" + orgId;
		}

		if (isSessionIdExists(sessionId, userSessionsTableName)) {
			isAllowed = true;
		}
		return isAllowed;
	}
	
	private static boolean isSessionIdExists(Long sessionId, String sessionTableName) {
		boolean isExists = false;
		// A lookup failure is logged and reported as "not found".
		try {
			DataObject dataObject = PersistenceHandler.getObjects(sessionTableName, new Criteria(Column.getColumn(sessionTableName, "SESSION_ID"), sessionId, 0));
			if (!dataObject.isEmpty()) {
				isExists = true;
			}
		} catch (Exception exception) {
			log.log(Level.SEVERE, exception.getMessage(), exception);
		}
		return isExists;
	}

	public static String getFormattedDateString(Long EpochTime) {
		String result = null;
		try {
			if (EpochTime != null) {
				// SimpleDateFormat must not be shared across threads, so a new one is made per
				// call. It formats in the default time zone and locale.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
				Timestamp sqlTimeStamp = new Timestamp(EpochTime);
				result = dateFormat.format(sqlTimeStamp);
			}
			// A null epoch gives the localized "NA" text; if formatting throws, null is returned.
			result = (result == null) ? I18NUserUtil.getMsg("java.AddAccountAction.NA") : result;
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);

		}
		return result;
	}

	public static JSONObject getAuditDetails(String auditId) {
		JSONObject detailsJSON = new JSONObject();
		String auditTableName = MSPUtil.getAuditTableName();
		String recSessTable = MSPUtil.getRecordedSessionTableName();

		SelectQuery select = new SelectQueryImpl(Table.getTable(auditTableName));
		select.addSelectColumn(Column.getColumn(auditTableName, "*"));
		select.addSelectColumn(Column.getColumn(recSessTable, "*"));

		select.addJoin(new Join(auditTableName, recSessTable, new String[] { "AUDITID" }, new String[] { "AUDITID" }, 2));

		Criteria criteria = new Criteria(Column.getColumn(auditTableName, "AUDITID"), auditId, 0);
		select.setCriteria(criteria);
		DataObject resultObj;

		// Returns an empty JSON object when no audit row matches or the query fails.
		try {
			resultObj = PersistenceHandler.persistence.get(select);
			if (resultObj.containsTable(auditTableName)) {
				Row auditRow = resultObj.getRow(auditTableName, criteria);
				// Picks the recorded-session row joined to this audit row through AUDITID.
				Row recSessRow = resultObj.getRow(recSessTable, auditRow);
				detailsJSON.put("LUSER", auditRow.get("LUSER"));
				detailsJSON.put("FILENAME", recSessRow.get("FILENAME"));
			}
		} catch (Exception exception) {
			log.log(Level.SEVERE, exception.getMessage(), exception);
		}
		return detailsJSON;
	}

	public static Long taskAudit_Start(String schName, String createdBy, String type, String taskName) {
		return taskAudit_Start(schName, createdBy, type, taskName,
				I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"));
	}

	public static Long taskAudit_Start(String schName, String createdBy, String type, String taskName, String status) {
		Long currentTime = System.currentTimeMillis();
		java.sql.Timestamp startTime = new java.sql.Timestamp(currentTime);
		Long taskAuditId = (long) 0;

		// A null or empty creator is recorded as "System" before it is mapped to the audit name.
		if (createdBy == null || "".equals(createdBy)) {
			createdBy = "System";
		}

		try {
			// When task audit is off for this type, no row is written and -1 is returned.
			boolean isAuditAllowed = getAuditStatus(type, "TaskAudit", false);
			if (isAuditAllowed == true) {
				DataObject audit = PersistenceHandler.getNewDO();
				Row auditRow = new Row("Ptrx_TaskAudit");

				auditRow.set("SCHEDULENAME", schName);
				createdBy = PMPUtils.getUserAuditName(createdBy);
				auditRow.set("CREATEDBY", createdBy);
				auditRow.set("SCHEDULE_START_TIME", startTime);
				auditRow.set("STATUS", status);
				auditRow.set("TASKNAME", taskName);
				auditRow.set("SERVERID", Long.valueOf(ServerUtil.getServerId()));

				audit.addRow(auditRow);
				PersistenceHandler.update(audit);
				// The generated TASKAUDITID is only available after the update, so it is read here
				// and kept, together with table id 2, in thread-local custom variables.
				taskAuditId = (Long) auditRow.get("TASKAUDITID");
				PMPThreadLocal.setCustomVariablesElement("TASKAUDITID", String.valueOf(taskAuditId));
				PMPThreadLocal.setCustomVariablesElement("TASKAUDITTABLEID",
						String.valueOf(AuditTableId.PTRX_TASKAUDIT.getTableId()));
				return (Long) auditRow.get("TASKAUDITID");

			}
		} catch (Exception e) {
			// Any failure is logged at INFO and the caller gets -1, the same value as when
			// auditing is off.
			log.log(Level.INFO, "Exception in taskAudit_Start : {0}", e.getMessage());
		}
		return (long) -1;
	}

	public static void taskAudit_Finish(Long taskAuditIdFromInstance, String status, String scheduleName, String type, String taskName) {
		Long currentTime = System.currentTimeMillis();
		java.sql.Timestamp endTime = new java.sql.Timestamp(currentTime);
		// Ids of 0 or less, including the -1 returned by taskAudit_Start, only lead to a log
		// entry.
		if (taskAuditIdFromInstance != null && taskAuditIdFromInstance > 0) {
			try {
				getAuditStatus(type, "TaskAudit", false);
				boolean isNotifyAllowed = getAuditStatus(type, "TaskAudit", true);
				String isNotifyGloballyAllowed = getAuditNotify("TaskAudit");

				if (taskAuditIdFromInstance > 0) {

					DataObject auditDobj = PersistenceHandler.getObjects("Ptrx_TaskAudit", new Criteria(Column.getColumn("Ptrx_TaskAudit", "TASKAUDITID"), taskAuditIdFromInstance, 0));
					if (auditDobj != null && auditDobj.containsTable("Ptrx_TaskAudit")) {
						Row auditRow = auditDobj.getFirstRow("Ptrx_TaskAudit");
						auditRow.set("TASKNAME", taskName);
						auditRow.set("SCHEDULE_FINISH_TIME", endTime);
						auditRow.set("STATUS", status);
						auditRow.set("SERVERID", Long.valueOf(ServerUtil.getServerId()));
						auditDobj.updateRow(auditRow);
						PersistenceHandler.update(auditDobj);
					}

					// Both the global flag, parsed with Boolean.parseBoolean so only "true" in any
					// case passes, and the per-type flag must allow notification. This does not
					// depend on whether the audit row was found above.
					if (Boolean.parseBoolean(isNotifyGloballyAllowed) && isNotifyAllowed) {
						ScheduleUtil scheduleUtil = null;
						ScheduleContext scheduleContext = null;

						scheduleUtil = new ScheduleUtil();
						scheduleContext = scheduleUtil.constructScheduleContext();
						Long time = System.currentTimeMillis();
						// The time suffix gives each notification its own schedule name.
						scheduleName = "Task_Audit_Notify_" + time;
						scheduleContext.setScheduleName(scheduleName);
						scheduleContext.setWorkFlowName("Task_Audit_Notify");

						Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);

						scheduleUtil.getPMPTaskAuditInput(taskAuditIdFromInstance, instanceID);
					}

				}

			} catch (Exception e) {
				log.log(Level.INFO, "Exception in taskAudit_Finish : {0}", e.getMessage());
			}
		} else {
			log.severe(
					"taskAudit_Finish called without valid taskAuditId. And so the tasks finish time cannot be updated properly");
		}

	}

	public static void taskAudit_UpdateStatus(Long taskAuditId, String status) {
		// Null is logged; ids of 0 or less are ignored without a log entry.
		if (taskAuditId == null) {
			log.severe(
					"taskAudit_UpdateStatus called without valid taskAuditId. And so the tasks finish time cannot be updated properly");
			return;
		}

		try {
			if (taskAuditId > 0) {
				DataObject audit = PersistenceHandler.getObjects("Ptrx_TaskAudit",
						new Criteria(Column.getColumn("Ptrx_TaskAudit", "TASKAUDITID"), taskAuditId, 0));
				Row auditRow = audit.getFirstRow("Ptrx_TaskAudit");

				auditRow.set("STATUS", status);
				auditRow.set("SERVERID", Long.valueOf(ServerUtil.getServerId()));
				audit.updateRow(auditRow);
				PersistenceHandler.update(audit);
				log.log(Level.FINEST, "Task Audit Updated Called : {0}", auditRow);
			}
		} catch (Exception e) {
			log.log(Level.INFO, "Exception in taskAudit_UpdateStatus : {0}", e.getMessage());
		}
	}

	/**
	 * Marks this server's task audits with no finish time as "Interrupted"; their finish time
	 * stays unset.
	 */
	public static void updateTaskAuditInterrupted_ServerRestart() {
		UpdateQuery update = new UpdateQueryImpl("Ptrx_TaskAudit");

		Join taskServerIdJoin = new Join("Ptrx_TaskAudit", "Ptrx_ServerInfo", new String[] { "SERVERID" },
				new String[] { "SERVERID" }, 2);

		update.addJoin(taskServerIdJoin);
		update.setUpdateColumn("STATUS", I18NUtil.getMsg("Interrupted"));

		update.setCriteria(
				new Criteria(new Column("Ptrx_ServerInfo", "SERVERID"), Long.valueOf(ServerUtil.getServerId()), 0)
						.and(new Criteria(Column.getColumn("Ptrx_TaskAudit", "SCHEDULE_FINISH_TIME"), null,
								0)));

		try {
			PersistenceHandler.persistence.update(update);
		} catch (DataAccessException e) {
			log.log(Level.SEVERE, "Exception occurred in updateInterruptedForServerCrashTask", e);
		}
	}

	public static void ciemAuditNotify(String userName, String operatedName, String operatedTime, String operatedIp,
			String actionType, String reason) throws Exception {
		ArrayList notifiedUserId = new ArrayList();
		ArrayList resGrpNotifyId = new ArrayList();
		ArrayList notifyMailId = new ArrayList();
		ArrayList resNotifyId = new ArrayList();

		ArrayList notifiedUserGrpId = new ArrayList();
		boolean notifyUserMailStat = false;
		String emailUserName = "";
		// Notification settings are looked up for resource group 1 under the "USER_AUDIT" type.
		resGrpNotifyId.add(new Long(1));
		resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, "USER_AUDIT");
		boolean notifyUserTypeStat = false;
		notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
		boolean notifyUserOtherStat = false;
		notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
		boolean notifyUserGrpTypeStat = false;
		notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
		notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");

		if (notifyUserTypeStat && notifyUserOtherStat) {
			notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
		}
		if (notifyUserGrpTypeStat && notifyUserOtherStat) {
			notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
		}
		// Group ids are appended to the same list as user ids, and both are later treated as user
		// ids.
		if (notifiedUserGrpId.size() != 0) {
			int usergrpid = 0;
			for (usergrpid = 0; usergrpid < notifiedUserGrpId.size(); usergrpid++) {
				notifiedUserId.add(notifiedUserGrpId.get(usergrpid));
			}
		}

		if (notifyUserMailStat) {
			notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
		}

		boolean isNotifyAdmins = false,isNotifyAuditors = false;
		isNotifyAdmins = isNotifyAdmins("UserAudit");
		isNotifyAuditors = isNotifyAuditors("UserAudit");


		// Admins and auditors are added only when not already in the list; entries taken from the
		// notification settings are not de-duplicated.
		if (isNotifyAdmins) {
			Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, true);
			for (Long adminId : admins.keySet()) {
				if (!notifiedUserId.contains(adminId)) {
					notifiedUserId.add(adminId);
				}
			}
		}

		if (isNotifyAuditors) {
			Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, false);
			for (Long adminId : auditors.keySet()) {
				if (!notifiedUserId.contains(adminId)) {
					notifiedUserId.add(adminId);
				}
			}
		}

		ArrayList userMailId = new ArrayList();
		int notifymailid = 0;
		for (notifymailid = 0; notifymailid < notifyMailId.size(); notifymailid++) {
			userMailId.add(notifyMailId.get(notifymailid));
		}

		ArrayList<Long> usersIdToNotify = notifiedUserId;
		long userId;
		String emailAddress = "";
		// One array is reused for every send, so each mail goes to exactly one address.
		String[] toAddress = new String[1];
		String message;
		String message1;

		for (int userIndex = 0; userIndex < usersIdToNotify.size(); userIndex++) {
			String mess = "";
			message = AuditUtils.getUserAuditMailMessage(userName, operatedName, operatedIp, operatedTime, actionType, reason);
			userId = usersIdToNotify.get(userIndex);
			emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
			emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
			message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);
			mess = message;
			// The greeting, with the recipient's first name, is put in front of the audit message.
			mess = message1 + mess;
			toAddress[0] = emailAddress;
			// Users whose mail id is "Not Applicable" are skipped.
			if (!"Not Applicable".equals(emailAddress)) {
				// For Sending Mail
				ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.User_audit_alert_from_Password"),
						mess, null, "text/html;charset=utf-8");
			}

		}

		for (int mailIndex = 0; mailIndex < userMailId.size(); mailIndex++) {
			String mess = "";
			message = AuditUtils.getUserAuditMailMessage(userName, operatedName, operatedIp, operatedTime, actionType, reason);

			emailAddress = (String) userMailId.get(mailIndex);
			emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
			// Without a matching user name, the part before the first "@" is used; an address with
			// no "@" is used whole.
			if (emailUserName == null || (emailUserName != null && "".equals(emailUserName))) {
				String[] addressParts = (emailAddress.split("@"));
				emailUserName = addressParts[0];
			}
			message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);
			mess = message;
			mess = message1 + mess;
			toAddress[0] = emailAddress;
			if (!"Not Applicable".equals(emailAddress) && emailAddress != null && !"".equals(emailAddress)) {
				// For Sending Mail
				ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.User_audit_alert_from_Password"),
						mess, null, "text/html;charset=utf-8");
			}
		}
	}
	//To check the resource audit or the user audit by using the task audit id
	public static boolean  checkResourceOrUserAudit(Long taskAuditId, Long taskAuditTableId) throws DataAccessException {
		// Only the last row visited decides the result; with no matching rows it is false.
		boolean isResourceAudit = false;
		String tableName = MSPUtil.getAuditTableName();
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addSelectColumn(new Column(tableName,"*"));

        Criteria criteria = new Criteria(Column.getColumn(tableName, "PARENT_AUDIT_ID"),taskAuditId,0);
        criteria = criteria.and(new Criteria(Column.getColumn(tableName, "PARENT_AUDIT_TABLE_ID"),taskAuditTableId,0));
        query.setCriteria(criteria);

        DataObject dataObject = PersistenceHandler.persistence.get(query);
		if(dataObject != null && dataObject.containsTable(tableName)){
			Iterator iterator = dataObject.getRows(tableName);

			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				String userName = (String) row.get("USERNAME");
				// A username of "N/A" marks a resource audit row; any other value marks a user
				// audit row.
				if("N/A".equals(userName)){
					isResourceAudit = true;
				} else{
					isResourceAudit = false;
				}
			}
		}
		return isResourceAudit;
	}
	
	//Marks this server's in-progress task audits as failed
	public static void updateAuditStatusInProgressToFailed() throws DataAccessException{
		// Closes this server's in-progress task audits as failed and stamps them with the current
		// time.
		Long currentTime = System.currentTimeMillis();
		Timestamp  finishTime = new java.sql.Timestamp(currentTime);
		UpdateQuery update = new UpdateQueryImpl("Ptrx_TaskAudit"); 

		Join taskServerIdJoin = new Join("Ptrx_TaskAudit","Ptrx_ServerInfo",new String[] {"SERVERID"}, new String[] {"SERVERID"}, 2);

		update.addJoin(taskServerIdJoin);
		update.setUpdateColumn("STATUS",I18NUtil.getMsg("mc.Failure"));
		update.setUpdateColumn("SCHEDULE_FINISH_TIME", finishTime);

		// Rows are matched on the localized "In Progress" text, the default status in
		// taskAudit_Start; tasks started with any other status are left untouched.
		update.setCriteria(new Criteria(new Column("Ptrx_ServerInfo","SERVERID"), Long.valueOf(ServerUtil.getServerId()), 0).and(new Criteria(Column.getColumn("Ptrx_TaskAudit", "STATUS"), I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"), 0)));
		PersistenceHandler.persistence.update(update); 
	}

    public static class UserAuditUtil {

        private String userName[];
        private String loginUser;
        private String ipAddress;
        private String type;
        /**
         * A marker meaning no reason was given. userAudit turns it into null for the audit row,
         * "-" for notifications and the NA message for syslog and SNMP.
         */
        private String reason = "REASON_TBC";
        private Long operatedTime = null;
        private int clientType = 1;
        private String auditTableName;
        private Long sessionId = null;

        UserAuditUtil(String loginUser, String ipAddress, String type, String... userName) {
            this.userName = userName;
            this.loginUser = loginUser;
            this.ipAddress = ipAddress;
            this.type = type;
            // These first three constructors take the audit table from the current org context.
            // The later ones take it from the caller.
            this.auditTableName = MSPUtil.getAuditTableName();
        }

        UserAuditUtil(String loginUser, String ipAddress, String type, String reason, String... userName) {
            this.userName = userName;
            this.loginUser = loginUser;
            this.ipAddress = ipAddress;
            this.type = type;
            this.reason = reason;
            this.auditTableName = MSPUtil.getAuditTableName();
        }

        UserAuditUtil(String loginUser, String ipAddress, String type, String reason, Long operatedTime, int clientType, String... userName) {
            this.userName = userName;
            this.loginUser = loginUser;
            this.ipAddress = ipAddress;
            this.type = type;
            this.reason = reason;
            this.operatedTime = operatedTime;
            this.clientType = clientType;
            this.auditTableName = MSPUtil.getAuditTableName();
        }

        UserAuditUtil(String loginUser, String ipAddress, String type, String reason, Long operatedTime, String auditTableName, int clientType, String... userName) {
            this.userName = userName;
            this.loginUser = loginUser;
            this.ipAddress = ipAddress;
            this.type = type;
            this.reason = reason;
            this.operatedTime = operatedTime;
            this.auditTableName = auditTableName;
            this.clientType = clientType;
        }

        UserAuditUtil(String loginUser, String ipAddress, String type, String reason, Long operatedTime, String auditTableName, int clientType, Long sessionId, String... userName) {
            this.userName = userName;
            this.loginUser = loginUser;
            this.ipAddress = ipAddress;
            this.type = type;
            this.reason = reason;
            this.operatedTime = operatedTime;
            this.auditTableName = auditTableName;
            this.clientType = clientType;
            this.sessionId = sessionId;
        }

        public String[] getUserName() {
            return this.userName;
        }

        public String getLoginUser() {
            return this.loginUser;
        }

        public String getIpAddress() {
            return this.ipAddress;
        }

        public String getType() {
            return this.type;
        }

        public String getReason() {
            return this.reason;
        }

        public Long getOperatedTime() {
            return this.operatedTime;
        }

        public String getAuditTableName() {
            return auditTableName;
        }

        public int getClientType() {
            return clientType;
        }

        public Long getSessionId() {
            return sessionId;
        }
    }

    public static DataObject userAudit(UserAuditUtil userAuditObj) throws Exception {
        String[] userNameData = userAuditObj.getUserName();
        String loginUser = userAuditObj.getLoginUser();
        String ipAddress = userAuditObj.getIpAddress();
        String type = userAuditObj.getType();
        String reason = userAuditObj.getReason();
        Long operatedTime = userAuditObj.getOperatedTime();
        String auditTableName = userAuditObj.getAuditTableName();
        int clientType = userAuditObj.getClientType();
        Long sessionId = userAuditObj.getSessionId();

        DataObject audit = PersistenceHandler.getNewDO();

        try {
            String auditAllowedReason = reason;
            String notifyActionReason = reason;
            String eventLogReason = reason;
            String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();

            if (sessionId == null && !type.equals(AuditConstants.userAuthenticationFailed) && (clientType <= 1 || clientType >= 9)) {
                // Only looked up when the caller gave none. Authentication failures and client
                // types from 2 to 8 keep a null session id.
                sessionId = getSessionIdFromSSO(sessionSSO); // Gets the corresponding session ID column value in user audit table.
            }

            if ((reason != null) && ("REASON_TBC".equals(reason))) {
                auditAllowedReason = null;
                notifyActionReason = "-";
                eventLogReason = I18NUserUtil.getMsg("java.AddAccountAction.NA");
            }

            // All four per-type switches are read before any row is written, so one configuration
            // state governs the audit row and every outgoing event.
            boolean isAuditAllowed = getAuditStatus(type, "UserAudit", false);
            boolean isNotifyAllowed = getAuditStatus(type, "UserAudit", true);
            boolean isSyslogAllowed = getAuditStatus(type, "UserAudit", "SYSLOG");
            boolean isSnmpTrapAllowed = getAuditStatus(type, "UserAudit", "SNMPTRAP");

            String isNotifyGloballyAllowed = getAuditNotify("UserAudit");

            Long currentTime = System.currentTimeMillis();
            if (operatedTime != null) {
                currentTime = operatedTime;
            }
            Long loginUserId = PersistenceHandler.getUserId(loginUser);
            // A login name that maps to user id 0 is recorded as given rather than through its
            // audit display name.
            String operatedBy = loginUserId != 0 ? PMPUtils.getUserAuditName(loginUserId) : loginUser;

            boolean isRoServer = ClientUtil.isROServer();
            String orgIdFromthreadLocal = MSPUtil.getOrgIdFromThreadLocal();

            if (isAuditAllowed) {
                String isReplicationThread = PMPThreadLocal.getCustomString();
                // Replication runs are attributed to "System" from localhost whatever user started
                // them. The replication note is appended to a real reason and replaces an empty or
                // NA one.
                if (MSPUtil.isValid(isReplicationThread) && "CLIENT_REPLICATION_THREAD".equals(isReplicationThread)) {
                    operatedBy = "System";
                    loginUser = "System";
                    ipAddress = "localhost";
                    auditAllowedReason = PersistenceHandler.isValid(auditAllowedReason) && !auditAllowedReason.equals(I18NUserUtil.getMsg("java.AddAccountAction.NA")) ? auditAllowedReason + ". " + I18NUserUtil.getMsg("java.admin.ClientReplication_Audit_Reason") : I18NUserUtil.getMsg("java.admin.ClientReplication_Audit_Reason");
                }
                Long operationId = getAuditOperationTypeId(type);
                String auditTable = auditTableName;
                // These copies exist because the lambda below may only capture effectively final
                // locals, and operatedBy, loginUser, ipAddress, reason and sessionId are
                // reassigned above.
                String finalOperatedBy = operatedBy;
                String finalLoginUser = loginUser;
                Long finalCurrentTime = currentTime;
                String finalIpAddress = ipAddress;
                String finalAuditAllowedReason = auditAllowedReason;
                Long finalSessionId = sessionId;

                Object sessionID = isRoServer ? getSessionIdFromSSOForROServer(sessionSSO) : null; // only be called in RO server.
                String serverName = ClientUtil.getServerName();
                // An RO server resolves its id by name. Otherwise the local server id is used.
                long serverId = (isRoServer) ? ServerUtil.getServerId(serverName) : ServerUtil.getServerId();

                Arrays.stream(userNameData).forEach(userName -> {
                    try {
                        // A null or non-numeric org id throws here. The catch below then skips
                        // only this user, so the other names still get rows.
                        Long uid = MSPUtil.getUserId(userName, Long.valueOf(orgIdFromthreadLocal));
                        // Names that resolve to no user, or to id 0, are stored as passed in.
                        String name = uid == null || uid == 0 || "".equals(uid.toString()) ? userName : PMPUtils.getUserAuditName(uid);

                        Row auditRow = new Row(auditTable);
                        // User audit rows carry "N/A" as RESOURCENAME. getRelatedAuditTaskName
                        // relies on this to tell user rows from resource rows.
                        auditRow.set("RESOURCENAME", "N/A");
                        auditRow.set("NAME", name);
                        auditRow.set("LOGINNAME", "N/A");
                        auditRow.set("OPERATEDBY", finalOperatedBy);
                        auditRow.set("USERNAME", userName);
                        auditRow.set("LUSER", finalLoginUser);
                        auditRow.set("LASTACCESSEDTIME", new java.sql.Timestamp(finalCurrentTime));
                        auditRow.set("IPADDRESS", finalIpAddress);
                        auditRow.set("OPERATIONTYPE", operationId);
                        auditRow.set("REASON", finalAuditAllowedReason);
                        auditRow.set("HELPDESKREQUESTID", "");
                        auditRow.set("RESOURCEID", new Long(0l));
                        auditRow.set("ACCOUNTID", new Long(0l));
                        auditRow.set("CLIENTTYPE", clientType);
                        auditRow.set("SESSION_ID", isRoServer ? sessionID : finalSessionId); // Add the session id from JSSOId in Ro Server, else set SESSION_ID from main server.
                        // SERVER_ID is left unset when no positive server id was found.
                        if (serverId > 0) {
                            auditRow.set("SERVER_ID", serverId); // Add the server id from JSSOId in Ro Server, else considered the current server as the executed server incase of main server
                        }
                        audit.addRow(auditRow);
                    } catch (Exception e1) {
                        // A failure for one user only drops that user's row, and it is logged at
                        // FINEST only.
                        log.log(Level.FINEST, e1.getMessage(), e1);
                    }
                });
                // All collected rows are written in one update. If every user failed, an empty
                // object is still passed.
                BeanHelper.getPersistenceBean().update(audit);
            }

            // RO servers write the audit row but never send notifications, syslog messages or SNMP
            // traps.
            if (!isRoServer) {
                ArrayList<String> auditUserNames = new ArrayList<String>();
                ArrayList<Long> auditIdList = new ArrayList<Long>();
                Row auditRow = null;
                // When auditing is off for this type, the table is absent and both lists stay
                // empty. Notification, syslog and trap jobs can still be posted, with no user
                // names.
                if (audit.containsTable(auditTableName)) {
                    Iterator i = audit.getRows(auditTableName);
                    while (i.hasNext()) {
                        auditRow = (Row) i.next();
                        auditUserNames.add((String) auditRow.get("NAME"));
                        auditIdList.add((Long) auditRow.get("AUDITID"));
                    }
                }

                // Mail notification needs both the global setting to be exactly "true" and the
                // per-type switch.
                if ((isNotifyGloballyAllowed != null) && ("true".equals(isNotifyGloballyAllowed)) && isNotifyAllowed) {

                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.putArrayList("USER_NAME_LIST", auditUserNames);
                    jobProperties.put("OPERATED_USER", operatedBy);
                    jobProperties.put("IPADDRESS", ipAddress);
                    jobProperties.put("OPERATED_TIME", new java.sql.Timestamp(currentTime).toString());
                    jobProperties.put("REASON", notifyActionReason);
                    jobProperties.put("OPERATION_TYPE", type);
                    UserAuditNotifyJob job = new UserAuditNotifyJob(jobProperties);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                }

                if (EventLoggingUtils.isSyslogConfigured() && isSyslogAllowed) {

                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.put("OPERATION_TYPE", type);
                    jobProperties.put("OPERATED_USER", operatedBy);
                    jobProperties.put("OPERATED_TIME", new java.sql.Timestamp(currentTime).toString());
                    jobProperties.put("IPADDRESS", ipAddress);
                    jobProperties.put("RESOURCE_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.put("ACCOUNT_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.putArrayList("AUDIT_USER_NAME_LIST", auditUserNames);
                    jobProperties.putArrayList("AUDIT_ID_LIST", auditIdList);
                    jobProperties.put("AUDIT_TYPE", "UserAudit");
                    jobProperties.put("REASON", eventLogReason);

                    SysLogMessageJob job = new SysLogMessageJob(jobProperties);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                }

                if (EventLoggingUtils.isSNMPTrapConfigured() && isSnmpTrapAllowed) {

                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.put("OPERATION_TYPE", type);
                    jobProperties.put("OPERATED_USER", operatedBy);
                    jobProperties.put("OPERATED_TIME", new java.sql.Timestamp(currentTime).toString());
                    jobProperties.put("IPADDRESS", ipAddress);
                    jobProperties.put("RESOURCE_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.put("ACCOUNT_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.put("REASON", eventLogReason);
                    jobProperties.put("AUDIT_TYPE", "UserAudit");
                    jobProperties.putArrayList("AUDIT_USER_NAME_LIST", auditUserNames);

                    SnmpTrapJob job = new SnmpTrapJob(jobProperties);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                }
            }
        } catch (Exception e) {
            // Any failure is swallowed. The caller gets whatever rows were added before it, so an
            // empty result may mean an error as well as auditing being off.
            log.log(Level.FINEST, e.getMessage(), e);
        }

        return audit;
    }

    public static Row getAuditRow(String auditId) {
        try {
            // Looks only in the audit table of the current org context. Returns null on any error,
            // so callers must not read null as "no such audit".
            String auditTable = MSPUtil.getAuditTableName();
            SelectQuery query = new SelectQueryImpl(new Table(auditTable));
            query.addSelectColumn(new Column(auditTable, "*"));
            Criteria cri = new Criteria(new Column(auditTable, "AUDITID"), auditId, 0);
            query.setCriteria(cri);
            DataObject dob = PersistenceHandler.persistence.get(query);
            return dob.getRow(auditTable);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception occurred while retrieving audit row ", e);
            return null;
        }
    }

    public static void getAuditIdAndSetInRelatedAuditThread(DataObject dataObject, String tableId, boolean updateForSameRow) throws Exception {
        UserAuditSummaryDBMeta userAuditSummaryDBMeta = new UserAuditSummaryDBMeta();
        if (dataObject != null && dataObject.containsTable(userAuditSummaryDBMeta.getBaseTableName())) {
            Row row = dataObject.getRow(userAuditSummaryDBMeta.getBaseTableName());
            Long auditId = (Long) row.get("AUDITID");
            // Later audits on this thread read these values to link back to this summary row. They
            // stay set until clearRelatedAuditId runs.
            PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_ID", String.valueOf(auditId));
            PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_TABLE_ID", tableId);
            if (updateForSameRow) {
                // The row's parent columns are set to its own audit id and table id.
                updateParentAuditIDAndTableID(auditId, tableId);
            }
        }

    }

    // Removes the RELATED_AUDIT values from thread
    public static void clearRelatedAuditId() {
        // The values are overwritten with empty strings, not removed, so readers must treat "" as
        // unset.
        PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_ID", "");
        PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_TABLE_ID", "");
    }

    public static String getRelatedAuditTaskName(Long taskAuditId, Long taskAuditTableId, String viewName) throws Exception {
        String taskName = null;
        // 2 is AuditTableId.PTRX_TASKAUDIT.getTableId(). Any other id is looked up in a user audit
        // table.
        if (taskAuditTableId == 2l) {
            Criteria criteria = new Criteria(new Column("Ptrx_TaskAudit", "TASKAUDITID"), taskAuditId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_TaskAudit", criteria);
            if (dataObject != null && dataObject.containsTable("Ptrx_TaskAudit")) {
                Row row = dataObject.getRow("Ptrx_TaskAudit");
                taskName = row.getString("TASKNAME");
            }
        } else {
            String tableName = "Ptrx_UserAudit";
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            // Non-default orgs in MSP mode, outside the MSP org itself, keep user audits in a
            // per-org table. Org "1" uses the shared table.
            if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && !"1".equals(orgId)) {
                tableName = "Ptrx_OrgUserAudit_" + orgId;
            }
            Criteria criteria = new Criteria(new Column(tableName, "AUDITID"), taskAuditId, 0);
            // Resource views want rows whose USERNAME is "N/A" and show RESOURCENAME. Other views
            // want user rows, where RESOURCENAME is "N/A", and show USERNAME. Null is returned
            // when no row matches.
            if ("MSPResourceAuditSummary".equals(viewName) || "ResourceTaskAuditDetails".equals(viewName)) {
                criteria = criteria.and(new Column(tableName, "USERNAME"), "N/A", 0);
                DataObject dataObject = PersistenceHandler.getObjects(tableName, criteria);
                if (dataObject != null && dataObject.containsTable(tableName)) {
                    Row row = dataObject.getRow(tableName);
                    taskName = row.getString("RESOURCENAME");
                }
            } else {
                criteria = criteria.and(new Column(tableName, "RESOURCENAME"), "N/A", 0);
                DataObject dataObject = PersistenceHandler.getObjects(tableName, criteria);
                if (dataObject != null && dataObject.containsTable(tableName)) {
                    Row row = dataObject.getRow(tableName);
                    taskName = row.getString("USERNAME");
                }
            }
        }
        return taskName;
    }

    public static Long getResourceIdFromAuditId(Long auditId) throws Exception {
        String auditTableName = MSPUtil.getAuditTableName();
        Criteria criteria = new Criteria(Column.getColumn(auditTableName, "AUDITID"), auditId, 0);
        DataObject dobj = PersistenceHandler.persistence.get(auditTableName, criteria);
        // Rows written by userAudit always hold RESOURCEID 0.
        return (Long) dobj.getFirstValue(auditTableName, "RESOURCEID");
    }

    private static void updateParentAuditIDAndTableID(Long auditId, String tableId) throws Exception {
        // A non-numeric tableId throws NumberFormatException. An id matching no AuditTableId ends
        // in a NullPointerException in the switch below.
        String tableName = AuditTableId.getTableNameById(Long.parseLong(tableId));
        tableName = getAuditedTableName(tableName);
        Criteria criteria = new Criteria(new Column(tableName, "AUDITID"), auditId, 0);
        DataObject dataObject = PersistenceHandler.getObjects(tableName, criteria);
        if (dataObject != null && dataObject.containsTable(tableName)) {
            Row row = dataObject.getRow(tableName);
            row.set("PARENT_AUDIT_ID", auditId);
            row.set("PARENT_AUDIT_TABLE_ID", Long.parseLong(tableId));
            dataObject.updateRow(row);
            PersistenceHandler.update(dataObject);
        }
    }

    private static String getAuditedTableName(String tableName) {
        // Unknown names fall back to the user audit table name. PTRX_USERAUDIT maps to the summary
        // meta's base table instead.
        String auditTableName = AuditTableName.PTRX_USERAUDIT.getTableName();
        switch (tableName) {
            case "PTRX_USERAUDIT":
                UserAuditSummaryDBMeta userAuditSummaryDBMeta = new UserAuditSummaryDBMeta();
                auditTableName = userAuditSummaryDBMeta.getBaseTableName();
                break;
            case "PTRX_TASKAUDIT":
                auditTableName = AuditTableName.PTRX_TASKAUDIT.getTableName();
                break;
            default:
                break;
        }
        return auditTableName;
    }

    // Returns the configuration IDs of the logged-in operation from the AuditConfiguration table.
    public static List<Long> getLogInAuditOperationTypeId() throws DataAccessException {
        List<Long> auditIds = new ArrayList<Long>();
        try {
            // Runs the query in the context of the org taken from the thread. A missing or
            // non-numeric org id is caught below and gives an empty list.
            auditIds = (List<Long>) OrganizationUtil.doThisForGivenOrg((dummyVal) -> {
                SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_AuditConfiguration"));
                query.addSelectColumn(new Column("Ptrx_AuditConfiguration", "CONF_ID"));
                query.setCriteria(new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), AuditConstants.userLoggedin, 22));

                List<Long> opTypeIds = new ArrayList<Long>();
                try {
                    DataObject auditConfDO = PersistenceHandler.persistence.get(query);
                    Iterator<Row> rowIterator = auditConfDO.getRows("Ptrx_AuditConfiguration");
                    while (rowIterator.hasNext()) {
                        opTypeIds.add(rowIterator.next().getLong("CONF_ID"));
                    }
                } catch (Exception exception) {
                    // Query failures are logged and give an empty list rather than an exception,
                    // despite the declared DataAccessException.
                    log.log(Level.WARNING, exception.getMessage(), exception);
                }
                return opTypeIds;
            }, Long.parseLong(MSPUtil.getOrgIdFromThreadLocal()));
        } catch (Exception exception) {
            log.log(Level.WARNING, exception.getMessage(), exception);
        }

        return auditIds;
    }

    public static String getTaskAuditStatusMessage(Long taskAuditId) {
        // Returned for id 0, for a missing row and for any error. A null id fails the unboxing
        // comparison, which the catch turns into this default too.
        String statusMessage = "Yet To Started";
        try {
            if (taskAuditId != 0) {
                Criteria criteria = new Criteria(new Column("Ptrx_TaskAudit", "TASKAUDITID"), taskAuditId, 0);
                DataObject dataObject = PersistenceHandler.persistence.get("Ptrx_TaskAudit", criteria);
                if (dataObject != null && dataObject.containsTable("Ptrx_TaskAudit")) {
                    Row row = dataObject.getRow("Ptrx_TaskAudit");
                    // A row whose STATUS is null makes this method return null rather than the
                    // default.
                    statusMessage = row.getString("STATUS");
                }
            }
        } catch (Exception exp) {
            log.log(Level.FINEST, "Exception occurred while retrieving audit row ", exp.getMessage());
        }
        return statusMessage;
    }
}
