package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.DashBoardUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AuditUtils {

    private static Logger log = Logger.getLogger(AuditUtils.class.getName());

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

}
