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

public class AuditUtils {
    
    
    private static Logger log = Logger.getLogger(AuditUtils.class.getName());
    
    public enum AuditTableId{
        PTRX_USERAUDIT,PTRX_TASKAUDIT;
        public long getTableId(){
            // Ids are the ordinal plus one, so PTRX_USERAUDIT is 1 and PTRX_TASKAUDIT is 2.
            // Reordering or inserting constants changes the id of every later one.
            return this.ordinal()+1;
        }
        /**
         * Inverse of getTableId. An id with no constant, such as 0 or 3, gives null.
         */
        public static String getTableNameById(long tableId){
            for(AuditTableId table:AuditTableId.values()){
                if(table.getTableId() == tableId){
                    return table.name();
                }
            }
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

    public static final ArrayList<String> AMP_OPERATION_TYPES = new ArrayList<String>();
    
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
}
