/*
 * Reacts to persistence change messages by reading the rows added in each operation and turning
 * them into follow-up work. Added user or resource audit rows become notification, syslog and SNMP
 * trap jobs posted to the thread API. These rows come from the shared table or, in MSP mode, from
 * the first organization table that has new rows. PKI audit rows go to the keys-audit notifier,
 * and CIEM audit rows get the same three channels as user audits. Added recorded-session rows get
 * an RO-to-primary audit id mapping, and rows added to the RO recorded-session table are copied
 * onto the matching recorded-session row and then deleted.
 */
package com.adventnet.passtrix.ro;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.EventLoggingUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.runnable.ResourceAuditNotify;
import com.adventnet.passtrix.runnable.SnmpTrapJob;
import com.adventnet.passtrix.runnable.SysLogMessageJob;
import com.adventnet.passtrix.runnable.UserAuditNotifyJob;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.pki.audit.PKIOperations;
import com.manageengine.pki.pmp.PMPKeysAudit;
import com.manageengine.pki.util.PKIClientUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to Listen the DB operation of Audit / Recorded session info table
 */
public class RODataListener implements MessageListener {

    /**
     * Static logger shared by the listener instance and the static helpers constructFileName and
     * addROAuditID.
     */
    private static java.util.logging.Logger log = Logger.getLogger(com.adventnet.passtrix.ro.RODataListener.class.getName());

    /**
     * Holds no state; every value used while handling a message lives in local variables of
     * onMessage, so one instance can serve any number of messages.
     */
    public RODataListener() {
        log.info("RODataListener instance created");
    }

    /**
     * The argument is cast to OperationInfo without a check, so any other message type raises
     * ClassCastException, which the catch below only logs. The sections run in a fixed order: user
     * audit, PKI audit, CIEM audit, recorded session, RO recorded session.
     */
    @Override
    public void onMessage(Object operationInfo) {

        log.finest("Inside onMessage method...");

        PMPThreadLocal.getIsMSPUser();
        PMPThreadLocal.getIsMSPAdmin();

        try {

            OrganizationUtil orgUtil = OrganizationUtil.getInstance();
            OperationInfo info = (OperationInfo) operationInfo;

            // Starts with the shared audit table; the MSP block below replaces both this name and
            // the iterator only when the shared table has no added rows.
            String auditTableName = "Ptrx_UserAudit";
            Iterator<Row> rowIterator = info.getDataObject().getAddedRows(auditTableName);
            String userAuditOrgId = null;

            // In MSP mode, scans organizations in the key-set order of the returned map, skipping
            // id 1, and stops at the first per-organization table with added rows. Only that one
            // table's rows are processed for this message. If none has rows, rowIterator is left
            // on the last empty table, so the loop below does not run.
            if (!rowIterator.hasNext() && MSPUtil.isMSPEnabled) {

                HashMap<Long, Properties> orgDetails = orgUtil.getOrganizationDetails();
                Iterator<Long> orgsItr = orgDetails.keySet().iterator();

                while (orgsItr.hasNext()) {

                    Long orgID = orgsItr.next();

                    // orgID is unboxed for this comparison, so the numeric value is compared
                    // rather than the Long reference.
                    if (orgID != 1) {
                        auditTableName = "Ptrx_OrgUserAudit_" + orgID;
                        rowIterator = info.getDataObject().getAddedRows(auditTableName);

                        if(rowIterator.hasNext()) {
                            userAuditOrgId = orgID.toString();
                            break;
                        }
                    }
                }
            }

            String organizationId = userAuditOrgId;

            // Each added audit row is handled on its own: its columns are read once, then the row
            // is routed to the resource or the user branch.
            while (rowIterator.hasNext()) {

                Row auditRow = rowIterator.next();

                Long auditId = (Long) auditRow.get("AUDITID");

                String resourceName = auditRow.getString("RESOURCENAME");
                String accName = auditRow.getString("USERNAME");
                String operatedUser = auditRow.getString("OPERATEDBY");
                Long operationId = auditRow.getLong("OPERATIONTYPE");
                // Maps the numeric OPERATIONTYPE to its operation name; an id that is missing from
                // the map yields null, and that null is passed to every status lookup and payload
                // below.
                HashMap<Long, String> operationTypes = (HashMap) AuditUtils.getAuditOperationTypes();
                String operationType = operationTypes.get(operationId);
                String operatedIp = auditRow.getString("IPADDRESS");
                String reason = auditRow.getString("REASON");
                String name = auditRow.getString("NAME");
                String autoLogonSessionId = null;
                // Time of processing, not a column of the row; every payload formats it with
                // Timestamp.toString in the yyyy-mm-dd hh:mm:ss.fffffffff form.
                Long cTime = System.currentTimeMillis();

                // A row counts as a resource audit only when RESOURCENAME is present and not the
                // literal "N/A"; a row whose RESOURCENAME is "N/A" or null goes to the user-audit
                // branch.
                if ((resourceName != null) && (!"N/A".equals(resourceName))) {

                    log.info("Inside ResourceAudit check...");
                    // Three per-operation switches, one per channel, for the ResourceAudit
                    // category. Each channel is also gated by its own global condition, so any
                    // subset of the three jobs may be posted for one row.
                    boolean isNotifyAllowed = AuditUtils.getAuditStatus(operationType, "ResourceAudit", true);
                    boolean isSyslogAllowed = AuditUtils.getAuditStatus(operationType, "ResourceAudit", "SYSLOG");
                    boolean isSnmpTrapAllowed = AuditUtils.getAuditStatus(operationType, "ResourceAudit", "SNMPTRAP");
                    String isNotifyGloballyAllowed = AuditUtils.getAuditNotify("ResourceAudit");

                    // The global setting is a string; only the exact value "true" enables
                    // notification, so "TRUE" or null leaves it off.
                    if ((isNotifyGloballyAllowed != null) && ("true".equals(isNotifyGloballyAllowed)) && isNotifyAllowed) {
                        PMPJSON jsonProperties = new PMPJSON();
                        jsonProperties.put("RESOURCE_NAME",resourceName);
                        jsonProperties.put("ACCOUNT_NAME",accName);
                        jsonProperties.put("OPERATED_USER",operatedUser);
                        jsonProperties.put("OPERATED_TIME",new java.sql.Timestamp(cTime).toString());
                        jsonProperties.put("IPADDRESS",operatedIp);
                        jsonProperties.put("OPERATION_TYPE",operationType);
                        jsonProperties.put("REASON",reason);
                        jsonProperties.put("USER_NAME",name);

                        // The job is posted to the thread API instead of running here, so the
                        // sending happens outside this listener call.
                        ResourceAuditNotify resourceAuditNotify = new ResourceAuditNotify(jsonProperties);
                        PasstrixAPIFactory.getThreadsApi().postNewJob(resourceAuditNotify, 1L);
                    }

                    if (EventLoggingUtils.isSyslogConfigured() && isSyslogAllowed) {
                        PMPJSON jsonProperties = new PMPJSON();
                        jsonProperties.put("OPERATION_TYPE",operationType);
                        jsonProperties.put("OPERATED_USER",operatedUser);
                        jsonProperties.put("OPERATED_TIME",new java.sql.Timestamp(cTime).toString());
                        jsonProperties.put("IPADDRESS",operatedIp);
                        jsonProperties.put("RESOURCE_NAME",resourceName);
                        jsonProperties.put("ACCOUNT_NAME",accName);
                        jsonProperties.put("REASON",reason);
                        // The syslog payload uses a localized not-applicable text as the audited
                        // user name; the row's NAME goes in SHARED_USER_NAME, and the audit id is
                        // sent as a one-element list.
                        jsonProperties.putArrayList("AUDIT_USER_NAME_LIST",new ArrayList(Arrays.asList(I18NUserUtil.getMsg("java.AddAccountAction.NA"))));
                        jsonProperties.putArrayList("AUDIT_ID_LIST",new ArrayList(Arrays.asList(auditId)));
                        jsonProperties.put("AUTO_LOGON_SESSION_ID",autoLogonSessionId);
                        jsonProperties.put("AUDIT_TYPE","ResourceAudit");
                        jsonProperties.put("SHARED_USER_NAME",name);
                        SysLogMessageJob sysLogMessageJob = new SysLogMessageJob(jsonProperties);
                        PasstrixAPIFactory.getThreadsApi().postNewJob(sysLogMessageJob, 1L);
                    }

                    if (EventLoggingUtils.isSNMPTrapConfigured() && isSnmpTrapAllowed) {
                        PMPJSON properties = new PMPJSON();
                        properties.put("OPERATION_TYPE", operationType);
                        properties.put("OPERATED_USER", operatedUser);
                        properties.put("OPERATED_TIME", new java.sql.Timestamp(cTime).toString());
                        properties.put("IPADDRESS", operatedIp);
                        properties.put("RESOURCE_NAME", resourceName);
                        properties.put("ACCOUNT_NAME", accName);
                        properties.put("REASON", reason);
                        // The SNMP payload carries the literal NA as the user name and has no
                        // audit id list.
                        properties.putArrayList("AUDIT_USER_NAME_LIST",new ArrayList(Arrays.asList("NA")));
                        properties.put("AUDIT_TYPE", "ResourceAudit");
                        SnmpTrapJob snmpTrapJob = new SnmpTrapJob(properties);
                        PasstrixAPIFactory.getThreadsApi().postNewJob(snmpTrapJob, 1L);
                    }
                }
                else {

                    // User-audit branch: the same three channels under the UserAudit category,
                    // with the row's NAME as the audited user.
                    log.info("Inside UserAudit check...");
                    boolean isNotifyAllowed = AuditUtils.getAuditStatus(operationType, "UserAudit", true);
                    boolean isSyslogAllowed = AuditUtils.getAuditStatus(operationType, "UserAudit", "SYSLOG");
                    boolean isSnmpTrapAllowed = AuditUtils.getAuditStatus(operationType, "UserAudit", "SNMPTRAP");
                    String isNotifyGloballyAllowed = AuditUtils.getAuditNotify("UserAudit");

                    if ((isNotifyGloballyAllowed != null) && ("true".equals(isNotifyGloballyAllowed)) && isNotifyAllowed) {
                        PMPJSON properties = new PMPJSON();
                        // The notification payload carries the affected user as a one-element
                        // USER_NAME_LIST.
                        properties.putArrayList("USER_NAME_LIST", new ArrayList(Arrays.asList(name)));
                        properties.put("OPERATED_USER", operatedUser);
                        properties.put("OPERATED_TIME", new java.sql.Timestamp(cTime).toString());
                        properties.put("IPADDRESS", operatedIp);
                        properties.put("OPERATION_TYPE", operationType);
                        properties.put("REASON", reason);
                        UserAuditNotifyJob userAuditNotifyJob = new UserAuditNotifyJob(properties);
                        PasstrixAPIFactory.getThreadsApi().postNewJob(userAuditNotifyJob, 1L);
                    }

                    if (EventLoggingUtils.isSyslogConfigured() && isSyslogAllowed) {
                        PMPJSON jobData = new PMPJSON();
                        jobData.put("OPERATION_TYPE", operationType);
                        jobData.put("OPERATED_USER", operatedUser);
                        jobData.put("OPERATED_TIME", new java.sql.Timestamp(cTime).toString());
                        jobData.put("IPADDRESS", operatedIp);
                        // The resource and account fields are filled with the localized
                        // not-applicable text, because this branch handles rows without a usable
                        // resource name.
                        jobData.put("RESOURCE_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                        jobData.put("ACCOUNT_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                        jobData.put("REASON", reason);
                        jobData.putArrayList("AUDIT_USER_NAME_LIST", new ArrayList(Arrays.asList(name)));
                        jobData.put("AUDIT_TYPE", "UserAudit");
                        jobData.putArrayList("AUDIT_ID_LIST", new ArrayList(Arrays.asList(auditId)));
                        SysLogMessageJob sysLogMessageJob = new SysLogMessageJob(jobData);
                        PasstrixAPIFactory.getThreadsApi().postNewJob(sysLogMessageJob, 1L);
                    }

                    if (EventLoggingUtils.isSNMPTrapConfigured() && isSnmpTrapAllowed) {
                        PMPJSON jobData = new PMPJSON();
                        jobData.put("OPERATION_TYPE", operationType);
                        jobData.put("OPERATED_USER", operatedUser);
                        jobData.put("OPERATED_TIME", new java.sql.Timestamp(cTime).toString());
                        jobData.put("IPADDRESS", operatedIp);
                        jobData.put("RESOURCE_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                        jobData.put("ACCOUNT_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                        jobData.put("REASON", reason);
                        jobData.put("AUDIT_TYPE", "UserAudit");
                        jobData.putArrayList("AUDIT_USER_NAME_LIST", new ArrayList(Arrays.asList(name)));
                        SnmpTrapJob snmpTrapJob = new SnmpTrapJob(jobData);
                        PasstrixAPIFactory.getThreadsApi().postNewJob(snmpTrapJob, 1L);
                    }
                }
            }

            // PKI audit rows are read only from the fixed PKIAudit table; no organization lookup
            // applies to them.
            Iterator<Row> pkiRowIter = info.getDataObject().getAddedRows("PKIAudit");
            while (pkiRowIter.hasNext()) {
                Row pkiAuditRow = pkiRowIter.next();
                String operationType = pkiAuditRow.getString("OPERATIONTYPE");
                Long operationTypeId = pkiAuditRow.getLong("OPERATION_ID");
                String userName = pkiAuditRow.getString("USERNAME");
                String desc = pkiAuditRow.getString("REASON");
                Long time = pkiAuditRow.getLong("OPERATIONAUDITTIME");
                // Operations in either the skip list or the group-notify list are not notified
                // here; every other row triggers exactly one notifier call.
                if(!PKIOperations.getSkipAuditNotifyList().contains(operationTypeId) && !PKIOperations.auditoperationsGroupNotifyList().contains(operationTypeId)){
                    // The isKMP flag selects between the two notifier methods; both receive the
                    // same arguments, with false, null and 0L as the last three.
                    if(!PKIClientUtil.isKMP){
                        PMPKeysAudit.getInstance().notifyKeysAudit(userName, time, operationType, operationTypeId, desc, false, null, 0L);    
                    } else{
                        PMPKeysAudit.getInstance().notifyKeysAuditKMP(userName, time, operationType, operationTypeId, desc, false, null, 0L);    
                    }
                }
            }

            // CIEM audit rows use the CiemAudit settings for all three channels, with the same
            // gating as the user-audit branch.
            Iterator<Row> ciemRowIterator = info.getDataObject().getAddedRows("CIEM_AUDIT");

            while (ciemRowIterator.hasNext()) {
                Row auditRow = ciemRowIterator.next();
                String operatedUser = auditRow.getString("USERNAME");
                String operationType = auditRow.getString("OPERATIONTYPE");
                String operatedIp = auditRow.getString("IPADDRESS");
                String reason = auditRow.getString("REASON");
                String name = auditRow.getString("USERNAME");
                Long cTime = System.currentTimeMillis();

                boolean isNotifyAllowed = AuditUtils.getAuditStatus(operationType, "CiemAudit", true);
                boolean isSyslogAllowed = AuditUtils.getAuditStatus(operationType, "CiemAudit", "SYSLOG");
                boolean isSnmpTrapAllowed = AuditUtils.getAuditStatus(operationType, "CiemAudit", "SNMPTRAP");
                String isNotifyGloballyAllowed = AuditUtils.getAuditNotify("CiemAudit");


                if ((isNotifyGloballyAllowed != null) && ("true".equals(isNotifyGloballyAllowed)) && isNotifyAllowed) {
                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.put("OPERATED_USER", operatedUser);
                    jobProperties.put("OPERATED_TIME", new java.sql.Timestamp(cTime).toString());
                    jobProperties.put("IPADDRESS", operatedIp);
                    jobProperties.put("OPERATION_TYPE", operationType);
                    jobProperties.put("REASON", reason);
                    jobProperties.putArrayList("USER_NAME_LIST", new ArrayList(Arrays.asList(name)));
                    UserAuditNotifyJob job = new UserAuditNotifyJob(jobProperties);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                }

                if (EventLoggingUtils.isSyslogConfigured() && isSyslogAllowed) {
                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.put("OPERATION_TYPE", operationType);
                    jobProperties.put("OPERATED_USER", operatedUser);
                    jobProperties.put("OPERATED_TIME",new java.sql.Timestamp(cTime).toString());
                    jobProperties.put("IPADDRESS", operatedIp);
                    jobProperties.put("RESOURCE_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.put("ACCOUNT_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.put("REASON", reason);
                    jobProperties.put("AUDIT_TYPE", "UserAudit");
                    // The audit id is read straight from the row here, inside the syslog payload,
                    // since this loop does not read it beforehand.
                    jobProperties.putArrayList("AUDIT_ID_LIST", new ArrayList(Arrays.asList((Long) auditRow.get("AUDITID"))));
                    jobProperties.putArrayList("AUDIT_USER_NAME_LIST", new ArrayList(Arrays.asList(name)));
                    SysLogMessageJob job = new SysLogMessageJob(jobProperties);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                }

                if (EventLoggingUtils.isSNMPTrapConfigured() && isSnmpTrapAllowed) {
                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.putArrayList("AUDIT_USER_NAME_LIST", new ArrayList(Arrays.asList(name)));
                    jobProperties.put("OPERATION_TYPE", operationType);
                    jobProperties.put("OPERATED_USER", operatedUser);
                    jobProperties.put("OPERATED_TIME", new java.sql.Timestamp(cTime).toString());
                    jobProperties.put("IPADDRESS", operatedIp);
                    jobProperties.put("RESOURCE_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.put("ACCOUNT_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.put("REASON", reason);
                    jobProperties.put("AUDIT_TYPE", "UserAudit");
                    SnmpTrapJob job = new SnmpTrapJob(jobProperties);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                }
            }

            // Recorded sessions use the same table discovery as audit rows: the shared table
            // first, then the first organization table, other than id 1, that has added rows.
            String recordedSessionTableName = "Ptrx_RecordedSessionInfo";
            Iterator<Row> iterator = info.getDataObject().getAddedRows(recordedSessionTableName);

            if (!iterator.hasNext() && MSPUtil.isMSPEnabled) {

                HashMap<Long, Properties> orgDetails = orgUtil.getOrganizationDetails();
                Iterator<Long> orgsItr = orgDetails.keySet().iterator();

                while (orgsItr.hasNext()) {

                    Long orgID = orgsItr.next();

                    if (orgID != 1) {
                        recordedSessionTableName = "Ptrx_OrgRecordedSessionInfo_" + orgID;
                        iterator = info.getDataObject().getAddedRows(recordedSessionTableName);

                        if(iterator.hasNext()) {
                            break;
                        }
                    }
                }
            }

            // Each added recorded-session row links its AUDITID to an RO audit id through
            // addROAuditID; an exception there ends the rest of onMessage.
            while (iterator.hasNext()) {
                Row recordedRow = iterator.next();
                Long auditId = recordedRow.getLong("AUDITID");
                addROAuditID(auditId);
            }

            // Each row added to the RO recorded-session table is written onto the matching
            // recorded-session row, and all of them are deleted afterwards.
            Iterator<Row> roRecordedSesItr = info.getDataObject().getAddedRows("Ptrx_RORecordedSessionInfo");
            List<Long> auditIds = new ArrayList<>();

            while(roRecordedSesItr.hasNext()) {
                Row roRecordedRow = roRecordedSesItr.next();
                Long auditId = roRecordedRow.getLong("AUDITID");
                // The id is collected before the lookup, so the delete below removes every
                // processed RO row, even one whose target row was not found.
                auditIds.add(auditId);

                // Reset on each pass, because the organization search below may have left the name
                // pointing at an organization table.
                recordedSessionTableName = "Ptrx_RecordedSessionInfo";
                Criteria criteria = new Criteria(new Column(recordedSessionTableName,"AUDITID"),auditId,0);
                DataObject dataObject = PersistenceHandler.getObjects(recordedSessionTableName, criteria);

                // The shared table is searched first; in MSP mode a miss falls back to each
                // organization table other than id 1 in turn, stopping at the first that returns
                // the row.
                if (dataObject.getRow(recordedSessionTableName) == null && MSPUtil.isMSPEnabled) {
                    HashMap<Long, Properties> orgDetails = orgUtil.getOrganizationDetails();
                    Iterator<Long> orgsItr = orgDetails.keySet().iterator();

                    while (orgsItr.hasNext()) {

                        Long orgID = orgsItr.next();

                        if (orgID != 1) {
                            recordedSessionTableName = "Ptrx_OrgRecordedSessionInfo_" + orgID;
                            criteria = new Criteria(new Column(recordedSessionTableName,"AUDITID"),auditId,0);
                            dataObject = PersistenceHandler.getObjects(recordedSessionTableName, criteria);

                            if (dataObject.containsTable(recordedSessionTableName)) {
                                break;
                            }
                        }
                    }
                }

                // Checked against whichever table was queried last; if every search missed, the
                // last result holds no row and nothing is updated.
                if (dataObject.containsTable(recordedSessionTableName)) {
                    Row recordedRow = dataObject.getRow(recordedSessionTableName);
                    // Six columns are copied across; the target row's other columns keep their
                    // values.
                    recordedRow.set("ISALIVE", roRecordedRow.getBoolean("ISALIVE"));
                    recordedRow.set("DNSNAME", roRecordedRow.get("DNSNAME"));
                    recordedRow.set("FILENAME", roRecordedRow.get("FILENAME"));
                    recordedRow.set("CONTENT", roRecordedRow.get("CONTENT"));
                    recordedRow.set("LENGTH", roRecordedRow.getLong("LENGTH"));
                    recordedRow.set("ISBACKEDUP", roRecordedRow.getBoolean("ISBACKEDUP"));
                    dataObject.updateRow(recordedRow);
                    PersistenceHandler.update(dataObject);
                    log.log(Level.FINEST,"updated the recorded session info table for auditId {0}",auditId);
                }
            }

            if(auditIds.size() > 0){
                // One delete covers all collected ids, passed as an array; it runs only after
                // every copy in the loop has been attempted.
                Criteria deleteCriteria = new Criteria(new Column("Ptrx_RORecordedSessionInfo","AUDITID"), auditIds.toArray(new Long[0]), 8);
                PersistenceHandler.delete(deleteCriteria);
                log.log(Level.FINEST,"deleted the rorecordedsessioninfo table for auditId {0}",auditIds);
            }
        }
        catch (Exception ex) {
            // Any exception stops the remaining sections for this message, so later tables in the
            // same operation are left unprocessed and only the exception message is logged.
            log.log(Level.SEVERE, "Exception while sending audit notification, SNMP and SYSLOG messages", ex.getMessage());
        }
    }

    /**
     * Builds a recording path from the folders given by PMPUtils, each followed by the platform
     * separator, then UT-, the HHmm form of time, _AID-, the audit id, a dot, the lowercased type
     * and a trailing v. For folders a and b, a time of 14:05 local, audit id 42 and type ABC, the
     * result is a/b/UT-1405_AID-42.abcv on a system whose separator is a slash.
     */
    public static String constructFileName(String auditId, String type, String dnsName, Long time, boolean isSecondaryLocation) throws Exception{
        String[] foldersInPath = PMPUtils.getFoldersAsStringArray(type, dnsName, time, isSecondaryLocation);
        // HHmm gives 24-hour time in the default time zone, so the file name carries only the hour
        // and minute, not the date.
        SimpleDateFormat dateFormat=new SimpleDateFormat("HHmm");
        String userSessionTime = dateFormat.format(time);
        String constructedFolderPath = "";
        for (String tempFolder : foldersInPath) {
            // Each folder is followed by a separator, so the path already ends with one before the
            // file name is appended.
            constructedFolderPath += tempFolder + File.separator;
        }
        String constructedFileName = constructedFolderPath + "UT-" +userSessionTime +"_AID-"+auditId+"." + type.toLowerCase()+"v";
        return constructedFileName;
    }

    /**
     * Records which RO audit id belongs to a primary audit id. The RO id is the TEMPLATE value of
     * the ROTemplateVsData row whose GENVALUE equals auditId; when no such row exists, nothing is
     * read or written further.
     */
    public static void addROAuditID(Long auditId) throws Exception {
        log.log(Level.FINEST," Inside addROAuditID method... ");
        SelectQuery tempQuery = new SelectQueryImpl(new Table("ROTemplateVsData"));
        tempQuery.addSelectColumn(new Column("ROTemplateVsData", "*"));
        Criteria tempCriteria = new Criteria(new Column("ROTemplateVsData", "GENVALUE"), auditId, 0);
        tempQuery.setCriteria(tempCriteria);
        DataObject tempDataObject = PersistenceHandler.persistence.get(tempQuery);
        Row tempRow = tempDataObject.getRow("ROTemplateVsData");

        if (tempRow != null) {
            String roAuditId = tempRow.getString("TEMPLATE");

            String auditTable = "Ptrx_ROvsPrimaryAuditID_Mapping";
            SelectQuery auditMapQuery = new SelectQueryImpl(new Table(auditTable));
            auditMapQuery.addSelectColumn(new Column(auditTable, "*"));
            Criteria criteria = new Criteria(new Column(auditTable, "PRIMARYAUDITID"), auditId, 0);
            auditMapQuery.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.persistence.get(auditMapQuery);

            Row row = dataObject.getRow(auditTable);

            // An existing mapping for this primary id is kept unchanged, so repeated calls with
            // the same id add no second row.
            if (row == null) {
                row = new Row("Ptrx_ROvsPrimaryAuditID_Mapping");
                row.set("ROAUDITID", roAuditId);
                row.set("PRIMARYAUDITID", auditId);

                dataObject.addRow(row);
            }
            // Called whether or not a row was added; when the mapping already existed, the data
            // object holds no new row.
            PersistenceHandler.update(dataObject);
        }
    }
}
