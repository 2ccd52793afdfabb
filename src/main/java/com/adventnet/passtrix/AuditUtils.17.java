package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class AuditUtils {
    private static Logger log = Logger.getLogger(AuditUtils.class.getName());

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
}
