/*
 * Builds the JSON configuration that a client-side chart library draws for each dashboard chart.
 * It also computes the time windows and audit queries behind those charts. getMainDashBoardJson is
 * the entry point: it builds series data, column metadata, legend, axes and plot options, canvas
 * and tooltip sections, each chosen by a chart key string, then stores the chosen timeline in the
 * user's configuration. Series data comes from counts supplied by other utility classes or from
 * direct audit-table queries. For the password and user activity month view it comes from
 * per-organization stored monthly counts merged with a fresh count of recent months. Timelines are
 * laid out as twelve consecutive minute, hour, day or month keys that wrap at the end of the hour,
 * day, month or year, and getStartTime, getEndTime and the getAbsolute* helpers turn such a key
 * back into timestamps.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Month;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashBoardUtils {
    /**
     * Shared logger; the methods that swallow exceptions record them here, some at INFO or FINEST
     * so they only show with detailed logging enabled.
     */
    private static Logger log = Logger.getLogger(DashBoardUtils.class.getName());

    /**
     * Entry point for every chart. Each section is filled by its own builder keyed on chart, and
     * the timeline is saved for PASSWORDREPORT and USERACTIVITY so the user's choice persists.
     * Because everything sits in one try block, an exception in any builder skips the remaining
     * sections and the save, and the caller receives the partly filled object rather than an
     * exception.
     */
    public static JSONObject getMainDashBoardJson(String timeLineParam, String chartType, Long userId, String chart) {
        JSONObject mainDashBoardJson = new JSONObject();
        try {
            // Series data is built first; for the two activity charts this is the step that runs
            // the audit count queries.
            mainDashBoardJson.put("seriesdata", constructSeriesDataJson(timeLineParam, chartType, chart));
            mainDashBoardJson.put("metadata", constructMetaDataJson(chart));
            mainDashBoardJson.put("legend", constructLegendJson(chart));
            mainDashBoardJson.put("chart", constructChartJson(timeLineParam, chartType, chart));
            mainDashBoardJson.put("canvas", constructCanvasJson(chart));
            mainDashBoardJson.put("tooltip", constructToolTipJson(chart));
            // Only the two timeline-driven charts persist the selection, each under its own
            // configuration key, so the two charts remember separate timelines for the same user.
            if (chart.equals("PASSWORDREPORT")) {
                saveTimeLineParamForUser(userId, "TIMELINEPARAMFORCHARTFORPASSWORDS", timeLineParam);
            }
            else if (chart.equals("USERACTIVITY")) {
                saveTimeLineParamForUser(userId, "TIMELINEPARAMFORCHARTFORUSERS", timeLineParam);
            }
        }
        catch (Exception ex) {
            DashBoardUtils.log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return mainDashBoardJson;
    }

    /**
     * Dispatches on the chart key to the matching data builder and stores its array under
     * "chartdata". An unrecognised key leaves the returned object empty. Most builders ignore
     * timeLineParam and chartType; only the activity charts and MOSTACTIVEUSERACCESSCOUNT read
     * timeLineParam.
     */
    public static JSONObject constructSeriesDataJson(String timeLineParam, String chartType, String chart) throws Exception {
        JSONObject seriesDataJson = new JSONObject();
        ArrayList operationsTypeList = new ArrayList<>();
        // The list is non-empty only for PASSWORDREPORT and USERACTIVITY, the two cases that pass
        // it on.
        operationsTypeList = getOperationTypeForChart(chart);
        switch (chart) {
            case "PASSWORDREPORT": {
                seriesDataJson.put("chartdata", constructChartDataJson(timeLineParam, chartType, chart, operationsTypeList));
                break;
            }
            case "PASSWORDDASHBOARD": {
                seriesDataJson.put("chartdata", constructChartDataJsonForPasswordDashBoard(timeLineParam, chartType));
                break;
            }
            case "USERACTIVITY": {
                seriesDataJson.put("chartdata", constructChartDataJson(timeLineParam, chartType, chart, operationsTypeList));
                break;
            }
            case "ROLESCHART": {
                seriesDataJson.put("chartdata", constructChartDataJsonForRolesChart(timeLineParam, chartType));
                break;
            }
            case "CURRENTLYLOGGEDIN": {
                seriesDataJson.put("chartdata", constructChartDataJsonForCurrentlyLoggedIn(timeLineParam, chartType));
                break;
            }
            case "PASSWORDDISTRIBUTION": {
                seriesDataJson.put("chartdata", constructChartDataJsonForPasswordDistribution(timeLineParam, chartType));
                break;
            }
            case "MOSTACCESSEDPASSWORDS": {
                seriesDataJson.put("chartdata", constructChartDataJsonForMostAccessedPasswords(timeLineParam, chartType));
                break;
            }
            case "MOSTACTIVEUSERACCESSCOUNT": {
                seriesDataJson.put("chartdata", constructChartDataJsonForMostActiveUsers(timeLineParam, chartType));
                break;
            }
            case "EXPIREDPASSWORDS": {
                seriesDataJson.put("chartdata", constructChartDataJsonForExpiredPasswords(timeLineParam, chartType));
                break;
            }
            case "NONCOMPLIANTPASSWORDS": {
                seriesDataJson.put("chartdata", constructChartDataJsonForNonCompliantPasswords(timeLineParam, chartType));
                break;
            }
        }
        return seriesDataJson;
    }

    /**
     * Lists the operation names whose series the activity charts draw, in legend order. Remote
     * connections are identified by a localized message rather than an AuditConstants value, and
     * that string must equal the key getPasswordOrUserActivityData uses for the same map, or the
     * series disappears. For USERACTIVITY the login variants after userLoggedin get no map of
     * their own in getPasswordOrUserActivityData, so constructChartDataJson skips them.
     */
    public static ArrayList getOperationTypeForChart(String chart) throws Exception {
        ArrayList operationsTypeList = new ArrayList<>();
        if (chart.equals("PASSWORDREPORT")) {
            operationsTypeList.add(AuditConstants.passwordRetrieved);
            operationsTypeList.add(AuditConstants.passwordChanged);
            operationsTypeList.add(AuditConstants.passwordRequested);
            operationsTypeList.add(I18NUserUtil.getMsg("java.dashboardutils.RemoteConnections"));
        }
        else if (chart.equals("USERACTIVITY")) {
            operationsTypeList.add(AuditConstants.userLoggedin);
            operationsTypeList.add(AuditConstants.userLoggedinPMP);
            operationsTypeList.add(AuditConstants.userLoggedinAD);
            operationsTypeList.add(AuditConstants.userLoggedinLDAP);
            operationsTypeList.add(AuditConstants.userLoggedinRadius);
            operationsTypeList.add(AuditConstants.userLoggedinSmartCard);
            operationsTypeList.add(AuditConstants.userLoggedinSAML);
            operationsTypeList.add(AuditConstants.userLoggedout);
            operationsTypeList.add(AuditConstants.userAuthenticationFailed);
            operationsTypeList.add(AuditConstants.accessForbidden);
            operationsTypeList.add(AuditConstants.harmfulContentEntered);
        }
        return operationsTypeList;
    }

    /**
     * Builds five single-point series for the password dashboard bar chart: unused, unshared,
     * out-of-sync, non-compliant and expired password counts, in that order. Each series has
     * yaxiscolumnorder [0], a square marker and an empty color, so bar colors come from the
     * palette chosen in constructLegendJson. timeLineParam is not read: every count reflects the
     * present state.
     */
    public static JSONArray constructChartDataJsonForPasswordDashBoard(String timeLineParam, String chartType) throws Exception {
        JSONArray chartDataJson = new JSONArray();
        int noOfExpiredPasswords = ResourceUtils.getExpiredPasswords();
        int noOfNonCompliantPasswords = PMPUtils.getNonCompliantPasswords();
        int noOfOutOfSyncPasswords = PMPNotificationUtils.getOutOfsyncPass();
        ArrayList shareAcc = PMPNotificationUtils.getPmpSharedAccIds();
        ArrayList shareRes = PMPNotificationUtils.getPmpSharedResIds();
        ArrayList shareResGrp = PMPNotificationUtils.getPmpSharedResGrpIds();
        // Unshared account IDs are derived from the three shared-ID lists; only the size of the
        // result is charted.
        ArrayList unSharedAccIds = PMPNotificationUtils.getPmpUnsharedAccIds(shareAcc, shareRes, shareResGrp);
        int unSharedPasswords = unSharedAccIds.size();
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar working = (Calendar) now.clone();
        working.add(6, -5);
        formatter.format(working.getTime());
        formatter.format(now.getTime());
        // The usage window is the last 30 days ending today. Calendar.add on field 6 (DAY_OF_YEAR)
        // rolls back across month and year ends, so early in a month the start falls in the
        // previous month.
        working = (Calendar) now.clone();
        working.add(6, -30);
        final String selectedStart = formatter.format(working.getTime());
        final String selectedEnd = formatter.format(now.getTime());
        ArrayList pmpAccIds = PMPNotificationUtils.getPmpAccIds();
        // Accounts with audit entries between the two yyyy-MM-dd strings; getUnusedAccIds compares
        // them with the full account ID list.
        ArrayList auditedAccIds = PMPNotificationUtils.getAuditedAccId(selectedStart, selectedEnd);
        ArrayList unusedAccIds = PMPNotificationUtils.getUnusedAccIds(pmpAccIds, auditedAccIds);
        String installedtime = PMPNotificationUtils.getInstalledTime();
        // Both dates pass through the same "MMM d, yyyy" pattern. Formatting and reparsing the
        // current date drops its time of day, so the difference below counts whole calendar days.
        // The stored installed time must use this pattern, otherwise parse throws and the whole
        // password dashboard fails.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
        Date date = new Date();
        String currentDate = dateFormat.format(date);
        Date installedDate = dateFormat.parse(installedtime);
        Date curDate = dateFormat.parse(currentDate);
        long dateDiff = curDate.getTime() - installedDate.getTime();
        // 86400000 is the number of milliseconds in a day, turning the difference into days; e.g.
        // 45 days after installation dateDiff is 45 and the unused count is reported.
        dateDiff /= 86400000L;
        int unUsedCount = 0;
        // In the first 30 days after installation no account can have been idle for the full
        // window, so the unused count is forced to 0 until then.
        if (dateDiff >= 30L) {
            unUsedCount = unusedAccIds.size();
        }
        JSONArray yAxisColumnOrder = new JSONArray();
        yAxisColumnOrder.put(0);
        JSONObject plotOptions = new JSONObject().put("marker", new JSONObject().put("symbol", "square"));
        // Series name and point label are the same localized string; each point is [[label,
        // count]].
        JSONArray data = constructDataJsonFromTableForPasswordDashBoard(I18NUserUtil.getMsg("java.dashboardutils.Unused"), unUsedCount);
        chartDataJson.put(constructJsonForChartDataArray(I18NUserUtil.getMsg("java.dashboardutils.Unused"), chartType, "", yAxisColumnOrder, data, plotOptions));
        data = constructDataJsonFromTableForPasswordDashBoard(I18NUserUtil.getMsg("java.dashboardutils.Unshared"), unSharedPasswords);
        chartDataJson.put(constructJsonForChartDataArray(I18NUserUtil.getMsg("java.dashboardutils.Unshared"), chartType, "", yAxisColumnOrder, data, plotOptions));
        data = constructDataJsonFromTableForPasswordDashBoard(I18NUserUtil.getMsg("java.PasswordNotificationTask.Out_of_sync"), noOfOutOfSyncPasswords);
        chartDataJson.put(constructJsonForChartDataArray(I18NUserUtil.getMsg("java.PasswordNotificationTask.Out_of_sync"), chartType, "", yAxisColumnOrder, data, plotOptions));
        data = constructDataJsonFromTableForPasswordDashBoard(I18NUserUtil.getMsg("java.dashboardutils.PolicyCompliance"), noOfNonCompliantPasswords);
        chartDataJson.put(constructJsonForChartDataArray(I18NUserUtil.getMsg("java.dashboardutils.PolicyCompliance"), chartType, "", yAxisColumnOrder, data, plotOptions));
        data = constructDataJsonFromTableForPasswordDashBoard(I18NUserUtil.getMsg("java.ReportUtil.Expired"), noOfExpiredPasswords);
        chartDataJson.put(constructJsonForChartDataArray(I18NUserUtil.getMsg("java.ReportUtil.Expired"), chartType, "", yAxisColumnOrder, data, plotOptions));
        return chartDataJson;
    }

    /**
     * Builds one series per operation for the PASSWORDREPORT or USERACTIVITY timeline chart.
     * Counts per time unit come from getPasswordOrUserActivityData, and the twelve x-axis keys
     * come from getStartTimePoint and getKeysListForActivityChart. Each series gets a translated
     * name and a legend color chosen from the untranslated operation name. Operations without a
     * map in the result produce no series; these include the login variants and, in the RAM-only
     * edition, password retrieval.
     */
    public static JSONArray constructChartDataJson(String timeLineParam, String chartType, String chart, ArrayList operationsTypeList) throws Exception {
        JSONArray chartDataJson = new JSONArray();
        HashMap<String, HashMap> operationTypesHashMap = getPasswordOrUserActivityData(timeLineParam, chart);
        int startingTimePoint = getStartTimePoint(timeLineParam);
        // Two entries, unlike the single 0 used by the other builders.
        JSONArray yAxisColumnOrder = new JSONArray();
        yAxisColumnOrder.put(0);
        yAxisColumnOrder.put(0);
        for (int i = 0; i < operationsTypeList.size(); ++i) {
            String operation = (String) operationsTypeList.get(i);
            // Keys are time unit numbers (minute, hour, day or month) as Long; values are audit
            // counts for that unit.
            HashMap<Long, Integer> operationTypeHashMap = operationTypesHashMap.get(operation);
            if (operationTypeHashMap != null) {
                JSONArray data = constructDataJsonFromTable(operation, operationTypeHashMap, startingTimePoint, timeLineParam);
                JSONObject plotOptions = new JSONObject().put("marker", new JSONObject().put("symbol", getMarkerSymbolForType(operation)));
                // Only the legend name is localized; getLegendColor below still receives the raw
                // operation, so colors do not change with the user's language.
                String operationName = operation;
                if (operation.equals(AuditConstants.passwordRetrieved)) {
                    operationName = I18NUserUtil.getMsg("java.DashboardUtil.Password_Operation.Retrieval");
                }
                else if (operation.equals(AuditConstants.passwordChanged)) {
                    operationName = I18NUserUtil.getMsg("java.DashboardUtil.Password_Operation.Changes");
                }
                else if (operation.equals(AuditConstants.passwordRequested)) {
                    operationName = I18NUserUtil.getMsg("java.DashboardUtil.Password_Operation.Access_Requests");
                }
                else if (operation.equals(AuditConstants.userLoggedin)) {
                    operationName = I18NUserUtil.getMsg("java.DashboardUtil.Password_Operation.Logins");
                }
                else if (operation.equals(AuditConstants.userLoggedout)) {
                    operationName = I18NUserUtil.getMsg("java.DashboardUtil.Password_Operation.Logouts");
                }
                else if (operation.equals(AuditConstants.userAuthenticationFailed)) {
                    operationName = I18NUserUtil.getMsg("java.DashboardUtil.Password_Operation.Failed_Logins");
                }
                else if (operation.equals(AuditConstants.accessForbidden)) {
                    operationName = I18NUserUtil.getMsg("java.DashboardUtil.Password_Operation.Unauthorized_Access_Attempts");
                }
                else if (operation.equals(AuditConstants.harmfulContentEntered)) {
                    operationName = I18NUserUtil.getMsg("java.DashboardUtil.Password_Operation.Harmful_Content_Attempts");
                }
                // Passing the operation rather than operationName keeps the color lookup on the
                // AuditConstants names getLegendColor compares against.
                chartDataJson.put(constructJsonForChartDataArray(operationName, chartType, getLegendColor(operation), yAxisColumnOrder, data, plotOptions));
            }
        }
        return chartDataJson;
    }

    /**
     * Returns, for each charted operation, a map from time unit to audit count. For MONTHS it
     * reuses the organization's stored monthly counts and queries only from the first day of the
     * stored update's month onward. It drops the stored entries for the months it recounts, so
     * they are not counted twice. For other timelines everything comes from the fresh query, and
     * its counts are then added onto any stored ones. The result keys are AuditConstants values
     * plus the localized remote-connections message, matching getOperationTypeForChart.
     */
    public static HashMap<String, HashMap> getPasswordOrUserActivityData(String timeLineParam, String chart) throws Exception {
        // Stays null unless the timeline is MONTHS, so other timelines pass null as the start to
        // AuditUtils.getJsonForChartParams.
        String startingTimeStamp = null;
        JSONObject storedAuditData = new JSONObject();
        if ("MONTHS".equals(timeLineParam)) {
            // Stored counts exist only for the month view; for minutes, hours and days
            // storedAuditData stays empty and the call is handled as a first load.
            storedAuditData = getStoredAuditData();
        }
        Calendar lastUpdatedCal = Calendar.getInstance();
        boolean isFirstTimeLoading = false;
        HashMap<String, JSONObject> operationTypesWithCount = new HashMap<String, JSONObject>();
        Timestamp auditUpdatedTime;
        // With nothing stored, the update time becomes now and isFirstTimeLoading disables every
        // stored-data branch below.
        if (storedAuditData.length() == 0) {
            auditUpdatedTime = new Timestamp(System.currentTimeMillis());
            lastUpdatedCal.setTime(auditUpdatedTime);
            isFirstTimeLoading = true;
        }
        else {
            // TIME holds the TIMESTAMP column and DATA the stored JSON string, both copied in by
            // getStoredAuditData; the cast requires TIMESTAMP to come back as a
            // java.sql.Timestamp.
            auditUpdatedTime = (Timestamp)storedAuditData.get("TIME");
            operationTypesWithCount = parseCountFromResultJSON((String)storedAuditData.get("DATA"));
            lastUpdatedCal.setTime(auditUpdatedTime);
        }
        // Calendar field 2 (MONTH) is zero-based, so adding 1 gives 1 to 12, the numbering the
        // stored month keys and removeOldAuditCounts use.
        int lastUpdatedMonth = lastUpdatedCal.get(2) + 1;
        int lastUpdatedYear = lastUpdatedCal.get(1);
        boolean isDataPopulated = false;
        // Stored data holds both chart families side by side under "pwd_" and "user_" prefixes.
        // Only entries of the requested chart decide whether stored counts are usable, and one
        // non-empty entry is enough.
        if (operationTypesWithCount.size() > 0 && "PASSWORDREPORT".equals(chart)) {
            for (final Map.Entry<String, JSONObject> passwordOperation : operationTypesWithCount.entrySet()) {
                final String pwdKey = passwordOperation.getKey();
                if (pwdKey.startsWith("pwd_")) {
                    final JSONObject pwdValue = passwordOperation.getValue();
                    isDataPopulated |= (pwdValue.length() > 0);
                }
            }
        }
        else if (operationTypesWithCount.size() > 0 && "USERACTIVITY".equals(chart)) {
            for (final Map.Entry<String, JSONObject> userOperation : operationTypesWithCount.entrySet()) {
                final String userKey = userOperation.getKey();
                if (userKey.startsWith("user_")) {
                    final JSONObject userValue = userOperation.getValue();
                    isDataPopulated |= (userValue.length() > 0);
                }
            }
        }
        if ("MONTHS".equals(timeLineParam)) {
            final Calendar now = Calendar.getInstance();
            final int currentMonth = now.get(2) + 1;
            final int currentYear = now.get(1);
            final int previousYear = currentYear - 1;
            // The window is the twelve months ending with the current one. It starts at the month
            // after the current month one year back, and only December's window starts in the
            // current year. E.g. in month 5, getStartMonth(5 - 12 = -7) gives 6 and the year is
            // last year, so the window starts on the 1st of month 6 of last year at 01:00.
            final int year = (currentMonth == 12) ? currentYear : previousYear;
            final int startMonth = getStartMonth(currentMonth - 12);
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            final String myDate = year + "-" + startMonth + "-01 01:00:00.000";
            Date date = new Date();
            // Parsing and reformatting with the same pattern pads the month, e.g. "-6-" comes back
            // as "-06-", so startingTimeStamp is always in the full yyyy-MM-dd HH:mm:ss.SSS form.
            date = sdf.parse(myDate);
            startingTimeStamp = sdf.format(date);
            Long startTimeMillis = date.getTime();
            // The query can start later only if usable stored counts exist and were last updated
            // inside the window. It then starts at midnight on the 1st of the update's month,
            // because earlier months are already covered by the stored counts.
            if (isDataPopulated && !isFirstTimeLoading && auditUpdatedTime.getTime() > startTimeMillis) {
                final String lastUpdatedDate = lastUpdatedYear + "-" + lastUpdatedMonth + "-01 00:00:00.000";
                final Date lastDate = sdf.parse(lastUpdatedDate);
                startingTimeStamp = sdf.format(lastDate);
            }
        }
        final JSONObject operationTypeCountJson = new JSONObject();
        // Fills operationTypeCountJson with the fresh counts, keyed like the stored data: "pwd_*"
        // or "user_*" names mapping to a JSON object of time unit to count.
        AuditUtils.getJsonForChartParams(chart, timeLineParam, operationTypeCountJson, false, startingTimeStamp);
        // All nine maps are created for either chart; those the chart does not fill stay empty but
        // are still returned.
        final HashMap<Long, Integer> passwordChangedMap = new HashMap<Long, Integer>();
        final HashMap<Long, Integer> passwordRequestedMap = new HashMap<Long, Integer>();
        final HashMap<Long, Integer> remoteConnectionsMap = new HashMap<Long, Integer>();
        final HashMap<Long, Integer> passwordRetrievedMap = new HashMap<Long, Integer>();
        final HashMap<Long, Integer> userLoggedinMap = new HashMap<Long, Integer>();
        final HashMap<Long, Integer> userLoggedoutMap = new HashMap<Long, Integer>();
        final HashMap<Long, Integer> userAuthenticationFailedMap = new HashMap<Long, Integer>();
        final HashMap<Long, Integer> accessForbiddenMap = new HashMap<Long, Integer>();
        final HashMap<Long, Integer> harmfulContentEnteredMap = new HashMap<Long, Integer>();
        final Calendar now = Calendar.getInstance();
        // Copies the stored password counts into their maps. The continue inside the switch moves
        // on to the next month key of the same operation.
        if ("MONTHS".equals(timeLineParam) && operationTypesWithCount.size() > 0 && !isFirstTimeLoading && "PASSWORDREPORT".equals(chart)) {
            final List<HashMap> passwordOperationList = new ArrayList<HashMap>();
            passwordOperationList.add(passwordChangedMap);
            passwordOperationList.add(passwordRetrievedMap);
            passwordOperationList.add(remoteConnectionsMap);
            passwordOperationList.add(passwordRequestedMap);
            for (final Map.Entry<String, JSONObject> passwordOperationType : operationTypesWithCount.entrySet()) {
                final String pwdOperationKey = passwordOperationType.getKey();
                if (pwdOperationKey.startsWith("pwd_")) {
                    final JSONObject pwdOperationValue = passwordOperationType.getValue();
                    if (pwdOperationValue.length() > 0) {
                        final Iterator<String> pwdMonthKeys = pwdOperationValue.keys();
                        while (pwdMonthKeys.hasNext()) {
                            final String pwdMonth = pwdMonthKeys.next();
                            // Stored counts are cast to Integer, so the stored JSON must hold
                            // plain int values; a long or string value throws ClassCastException
                            // and the chart is not built.
                            final Integer count = (Integer)pwdOperationValue.get(pwdMonth);
                            final Long timeUnit = Long.parseLong(pwdMonth);
                            switch (pwdOperationKey) {
                                case "pwd_passwordChangedMap": {
                                    passwordChangedMap.put(timeUnit, count);
                                    continue;
                                }
                                case "pwd_passwordRequestedMap": {
                                    passwordRequestedMap.put(timeUnit, count);
                                    continue;
                                }
                                case "pwd_remoteConnectionsMap": {
                                    remoteConnectionsMap.put(timeUnit, count);
                                    continue;
                                }
                                case "pwd_passwordRetrievedMap": {
                                    passwordRetrievedMap.put(timeUnit, count);
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
            // Drops the months the fresh query recounts, from the month of the last update through
            // the current month. If the last update falls later in the calendar than now, the
            // range wraps at year end: e.g. last update 11 and current month 2 removes 11 and 12,
            // then 1 and 2.
            final int currentMonth = now.get(2) + 1;
            if (lastUpdatedMonth <= currentMonth) {
                removeOldAuditCounts(passwordOperationList, lastUpdatedMonth, currentMonth);
            }
            else {
                removeOldAuditCounts(passwordOperationList, lastUpdatedMonth, 12);
                removeOldAuditCounts(passwordOperationList, 1, currentMonth);
            }
        }
        else if ("MONTHS".equals(timeLineParam) && operationTypesWithCount.size() > 0 && !isFirstTimeLoading && "USERACTIVITY".equals(chart)) {
            final List<HashMap> userOperationList = new ArrayList<HashMap>();
            userOperationList.add(userLoggedinMap);
            userOperationList.add(userLoggedoutMap);
            userOperationList.add(userAuthenticationFailedMap);
            userOperationList.add(accessForbiddenMap);
            userOperationList.add(harmfulContentEnteredMap);
            for (final Map.Entry<String, JSONObject> userOperationType : operationTypesWithCount.entrySet()) {
                final String userOperationKey = userOperationType.getKey();
                if (userOperationKey.startsWith("user_")) {
                    final JSONObject userOperationValue = userOperationType.getValue();
                    if (userOperationValue.length() > 0) {
                        final Iterator<String> userMonthKeys = userOperationValue.keys();
                        while (userMonthKeys.hasNext()) {
                            final String userMonth = userMonthKeys.next();
                            final Integer count = (Integer)userOperationValue.get(userMonth);
                            final Long timeUnit = Long.parseLong(userMonth);
                            switch (userOperationKey) {
                                case "user_AuthenticationFailedMap": {
                                    userAuthenticationFailedMap.put(timeUnit, count);
                                    continue;
                                }
                                case "user_LoggedinMap": {
                                    userLoggedinMap.put(timeUnit, count);
                                    continue;
                                }
                                case "user_AccessForbiddenMap": {
                                    accessForbiddenMap.put(timeUnit, count);
                                    continue;
                                }
                                case "user_LoggedoutMap": {
                                    userLoggedoutMap.put(timeUnit, count);
                                    continue;
                                }
                                case "user_HarmfulContentEnteredMap": {
                                    harmfulContentEnteredMap.put(timeUnit, count);
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
            final int currentMonth = now.get(2) + 1;
            if (lastUpdatedMonth <= currentMonth) {
                removeOldAuditCounts(userOperationList, lastUpdatedMonth, currentMonth);
            }
            else {
                removeOldAuditCounts(userOperationList, lastUpdatedMonth, 12);
                removeOldAuditCounts(userOperationList, 1, currentMonth);
            }
        }
        // Fresh counts are added onto the maps, not written over them. For months removed above
        // the fresh count becomes the whole value, and for other months it is added to the stored
        // count. Keys not listed are ignored.
        if (operationTypeCountJson.length() > 0) {
            final Iterator newDataItr = operationTypeCountJson.keys();
            while (newDataItr.hasNext()) {
                final String userOperationKey = (String) newDataItr.next();
                final JSONObject timeUnitKey = operationTypeCountJson.getJSONObject(userOperationKey);
                switch (userOperationKey) {
                    case "user_AuthenticationFailedMap":
                        addNewDataFromJson(userAuthenticationFailedMap, timeUnitKey);
                        break;
                    case "user_LoggedinMap":
                        addNewDataFromJson(userLoggedinMap, timeUnitKey);
                        break;
                    case "user_AccessForbiddenMap":
                        addNewDataFromJson(accessForbiddenMap, timeUnitKey);
                        break;
                    case "user_LoggedoutMap":
                        addNewDataFromJson(userLoggedoutMap, timeUnitKey);
                        break;
                    case "user_HarmfulContentEnteredMap":
                        addNewDataFromJson(harmfulContentEnteredMap, timeUnitKey);
                        break;
                    case "pwd_passwordChangedMap":
                        addNewDataFromJson(passwordChangedMap, timeUnitKey);
                        break;
                    case "pwd_passwordRequestedMap":
                        addNewDataFromJson(passwordRequestedMap, timeUnitKey);
                        break;
                    case "pwd_remoteConnectionsMap":
                        addNewDataFromJson(remoteConnectionsMap, timeUnitKey);
                        break;
                    case "pwd_passwordRetrievedMap":
                        addNewDataFromJson(passwordRetrievedMap, timeUnitKey);
                        break;
                    default:
                        break;
                }
            }
        }
        // Every map created above is added, so empty ones become empty series. Password retrieval
        // is left out only in the RAM-only edition.
        final HashMap<String, HashMap> operationTypesHashMap = new HashMap<String, HashMap>();
        if (passwordRequestedMap != null) {
            operationTypesHashMap.put(AuditConstants.passwordRequested, passwordRequestedMap);
        }
        if (!FeatureEditionMapper.isRAMOnly() && passwordRetrievedMap != null) {
            operationTypesHashMap.put(AuditConstants.passwordRetrieved, passwordRetrievedMap);
        }
        if (passwordChangedMap != null) {
            operationTypesHashMap.put(AuditConstants.passwordChanged, passwordChangedMap);
        }
        if (remoteConnectionsMap != null) {
            // Keyed by the same localized message as in getOperationTypeForChart, so
            // constructChartDataJson finds it with a plain map lookup.
            operationTypesHashMap.put(I18NUserUtil.getMsg("java.dashboardutils.RemoteConnections"), remoteConnectionsMap);
        }
        if (userLoggedinMap != null) {
            operationTypesHashMap.put(AuditConstants.userLoggedin, userLoggedinMap);
        }
        if (userLoggedoutMap != null) {
            operationTypesHashMap.put(AuditConstants.userLoggedout, userLoggedoutMap);
        }
        if (userAuthenticationFailedMap != null) {
            operationTypesHashMap.put(AuditConstants.userAuthenticationFailed, userAuthenticationFailedMap);
        }
        if (accessForbiddenMap != null) {
            operationTypesHashMap.put(AuditConstants.accessForbidden, accessForbiddenMap);
        }
        if (harmfulContentEnteredMap != null) {
            operationTypesHashMap.put(AuditConstants.harmfulContentEntered, harmfulContentEnteredMap);
        }
        return operationTypesHashMap;
    }

    /**
     * Pie data of account counts per operating system from getResourceCount. The series type is
     * the fixed int 8 rather than the requested chartType, and slices follow the insertion order
     * of the returned LinkedHashMap.
     */
    public static JSONArray constructChartDataJsonForPasswordDistribution(String timeLineParam, String chartType) throws Exception {
        JSONArray chartDataJson = new JSONArray();
        LinkedHashMap<String, Integer> passwordDistributionMap = new LinkedHashMap<String, Integer>();
        passwordDistributionMap = getResourceCount();
        JSONArray yAxisColumnOrder = new JSONArray();
        yAxisColumnOrder.put(0);
        JSONObject plotOptions = new JSONObject().put("marker", new JSONObject().put("symbol", "square"));
        JSONArray data = constructDataJsonFromTable(passwordDistributionMap);
        // The seriesname argument is empty, so the series object has no name.
        chartDataJson.put(constructJsonForChartDataArray("", 8, "", yAxisColumnOrder, data, plotOptions));
        return chartDataJson;
    }

    /**
     * Counts accounts per operating system by joining accounts through resource-system members to
     * resource systems and grouping on the OS ID and name, sorted on the count. The first ten rows
     * each get an HTML-encoded entry in row order, and every later row is summed into one
     * localized Others entry, so the map has at most eleven entries. Returns null if the query
     * fails.
     */
    public static LinkedHashMap<String, Integer> getResourceCount() {
        final LinkedHashMap<String, Integer> resourceCountMap = new LinkedHashMap<String, Integer>();
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(new Table("Ptrx_Account"));
        // Accounts are linked to an OS through RESOURCEID and then OSID; both joins use the same
        // join type.
        selectQuery.addJoin(new Join("Ptrx_Account", "Ptrx_ResourceSystemMembers", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
        selectQuery.addJoin(new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] { "OSID" }, new String[] { "OSID" }, 2));
        selectQuery.addSelectColumn(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
        selectQuery.addSelectColumn(new Column("Ptrx_ResourceSystem", "OSID"));
        selectQuery.addSelectColumn(new Column("Ptrx_Account", "RESOURCEID").count());
        final ArrayList groupByList = new ArrayList();
        groupByList.add(new GroupByColumn(new Column("Ptrx_ResourceSystem", "OSID"), true));
        groupByList.add(new GroupByColumn(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), true));
        final GroupByClause groupByOSID = new GroupByClause((List)groupByList);
        selectQuery.setGroupByClause(groupByOSID);
        // Sorting on the count decides which OS types land in the first ten rows and which are
        // folded into Others.
        selectQuery.addSortColumn(new SortColumn(new Column("Ptrx_Account", "RESOURCEID").count(), false));
        int resourceTypesCount = 0;
        String resourceTypeName = "";
        Integer noOfResources = 0;
        Integer othersCount = 0;
        try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            try (final DataSet dataSet = selectQueryUtil.execute(selectQuery)) {
                // In the RAM-only edition the query result is ignored and the connection type map
                // from AMPConnector is returned instead; the query has already run at this point.
                if (FeatureEditionMapper.isRAMOnly()) {
                    return AMPConnector.ampAccess.getConnectionTypeMap();
                }
                while (dataSet.next()) {
                    // The post-increment compares before counting: rows 0 to 9 get their own entry
                    // and row 10 onward adds to othersCount. E.g. 13 OS types give ten entries
                    // plus Others holding the sum of the last three.
                    if (resourceTypesCount++ < 10) {
                        resourceTypeName = dataSet.getString("OPERATINGSYSTEM");
                        // Column 3 is the count, the third select column added above.
                        noOfResources = dataSet.getInt(3);
                        resourceCountMap.put(PasstrixliteUtil.encodeHTML(resourceTypeName), noOfResources);
                    }
                    else {
                        othersCount += dataSet.getInt(3);
                    }
                }
                // Others is added only when rows beyond the tenth exist and their sum is nonzero.
                if (othersCount != 0) {
                    resourceCountMap.put(I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Others"), othersCount);
                }
            }
        }
        catch (Exception e) {
            DashBoardUtils.log.log(Level.ALL, e.getMessage(), e);
            return null;
        }
        return resourceCountMap;
    }

    /**
     * Bar data of the ten account and resource pairs with the most retrievals. getPassAccCount
     * returns a HashMap without a defined order, so it is passed through SortUtil's sort by value
     * before the rows are built.
     */
    public static JSONArray constructChartDataJsonForMostAccessedPasswords(String timeLineParam, String chartType) throws Exception {
        JSONArray chartDataJson = new JSONArray();
        HashMap<String, Integer> mostAccessedPasswordsMap = new HashMap<String, Integer>();
        mostAccessedPasswordsMap = getMostAccessedPasswordData();
        // The sorted map replaces the original, and constructDataJsonFromTable then emits rows in
        // its key order.
        mostAccessedPasswordsMap = SortUtil.sortHashMapByValuesIntegerDesc(mostAccessedPasswordsMap);
        JSONArray yAxisColumnOrder = new JSONArray();
        yAxisColumnOrder.put(0);
        JSONObject plotOptions = new JSONObject().put("marker", new JSONObject().put("symbol", "square"));
        JSONArray data = constructDataJsonFromTable(mostAccessedPasswordsMap);
        chartDataJson.put(constructJsonForChartDataArray("", 10, "", yAxisColumnOrder, data, plotOptions));
        return chartDataJson;
    }

    /**
     * Looks up the localized Retrieved operation name and asks getPassAccCount for the first ten
     * groups in descending-flag order.
     */
    public static HashMap<String, Integer> getMostAccessedPasswordData() throws Exception {
        HashMap<String, Integer> mostAccessedPasswordsMap = new HashMap<String, Integer>();
        final String operationType = I18NUtil.getMsg("java.ReportUtil.Retrieved");
        mostAccessedPasswordsMap = getPassAccCount(operationType, false, 10);
        return mostAccessedPasswordsMap;
    }

    /**
     * Counts audit entries per login and resource name for operation types matching the given name
     * as a wildcard pattern, keeping the first `limit` groups after sorting on the count. For
     * "Password Changed" the certificate, key, file and license change operations are matched as
     * well. Keys are "account@resource" with both parts HTML-encoded. A failure while reading rows
     * is logged and returns the map filled so far; a failure while building the query returns
     * null.
     */
    public static HashMap<String, Integer> getPassAccCount(String operationType, final boolean isAsc, final int limit) throws Exception {
        try {
            // Wrapping the name in asterisks makes the criterion match any operation type
            // containing it.
            operationType = "*" + operationType + "*";
            final String auditTableName = MSPUtil.getAuditTableName();
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
            Column col1 = new Column(auditTableName, "AUDITID");
            col1 = col1.count();
            final Column col2 = new Column(auditTableName, "LOGINNAME");
            final Column col3 = new Column(auditTableName, "RESOURCENAME");
            final ArrayList colList = new ArrayList();
            colList.add(col1);
            colList.add(col2);
            colList.add(col3);
            queryImpl.addSelectColumns(colList);
            queryImpl.addJoin(new Join(auditTableName, "Ptrx_AuditConfiguration", new String[] { "OPERATIONTYPE" }, new String[] { "CONF_ID" }, 2));
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)operationType, 2);
            // The comparison runs after wrapping, so the literal includes the asterisks; any other
            // name, localized or not, gets only the single pattern.
            if (operationType.equals("*Password Changed*")) {
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)"*Certificate Changed*", 2);
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)"*Key Changed*", 2);
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)"*File Changed*", 2);
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)"*License Changed*", 2);
            }
            // RESOURCENAME is compared with the literal "N/A" using comparator 3 and combined with
            // the operation criteria above.
            criteria = criteria.and(new Criteria(new Column(auditTableName, "RESOURCENAME"), (Object)"N/A", 3));
            queryImpl.setCriteria(criteria);
            final List groupList = new ArrayList();
            groupList.add(new Column(auditTableName, "LOGINNAME"));
            groupList.add(new Column(auditTableName, "RESOURCENAME"));
            final GroupByClause gr = new GroupByClause(groupList);
            queryImpl.setGroupByClause(gr);
            // isAsc true keeps the SortColumn argument true and false switches it to false;
            // getLogActiveUsers maps its own flag the opposite way.
            SortColumn sc = new SortColumn(col1, true);
            if (!isAsc) {
                sc = new SortColumn(col1, false);
            }
            queryImpl.addSortColumn(sc);
            final int nextRowToBeFetched = 1;
            // The range starts at row 1, so it returns the first `limit` groups in sort order.
            queryImpl.setRange(new Range(nextRowToBeFetched, limit));
            final HashMap<String, Integer> mostAccessedPasswords = new HashMap<String, Integer>();
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); final DataSet dataSet = selectQueryUtil.execute(queryImpl)) {
                while (dataSet.next()) {
                    // Column positions follow the select order: count, login name, resource name.
                    final Long count = dataSet.getLong(1);
                    final String accountName = dataSet.getString(2);
                    final String resourceName = dataSet.getString(3);
                    final String accResName = PasstrixliteUtil.encodeHTML(accountName) + "@" + PasstrixliteUtil.encodeHTML(resourceName);
                    // Because grouping is on both names, each pair appears once; only names that
                    // encode to the same text would share a key, the later row replacing the
                    // earlier.
                    mostAccessedPasswords.put(accResName, count.intValue());
                }
            }
            catch (final Exception exception) {
                DashBoardUtils.log.log(Level.INFO, exception.getMessage());
                DashBoardUtils.log.log(Level.FINEST, exception.getMessage(), exception);
            }
            return mostAccessedPasswords;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Pie data of users per role from constructDataJsonFromTableForRolesChart; timeLineParam and
     * chartType are not read and the series type is the fixed int 8.
     */
    public static JSONArray constructChartDataJsonForRolesChart(String timeLineParam, String chartType) throws Exception {
        JSONArray chartDataJson = new JSONArray();
        JSONArray yAxisColumnOrder = new JSONArray();
        yAxisColumnOrder.put(0);
        JSONObject plotOptions = new JSONObject().put("marker", new JSONObject().put("symbol", "square"));
        JSONArray data = constructDataJsonFromTableForRolesChart();
        chartDataJson.put(constructJsonForChartDataArray("", 8, "", yAxisColumnOrder, data, plotOptions));
        return chartDataJson;
    }

    /**
     * Bar data of logged-in users per role under a localized series name. Each row's third value
     * is the role key, which the clr axis in constructMetaDataJson uses for coloring.
     */
    public static JSONArray constructChartDataJsonForCurrentlyLoggedIn(String timeLineParam, String chartType) throws Exception {
        JSONArray chartDataJson = new JSONArray();
        JSONArray yAxisColumnOrder = new JSONArray();
        yAxisColumnOrder.put(0);
        JSONObject plotOptions = new JSONObject().put("marker", new JSONObject().put("symbol", "square"));
        JSONArray data = constructDataJsonFromTableForLoggedInUserChart();
        // The series type is the fixed int 10, as for the other bar builders.
        chartDataJson.put(constructJsonForChartDataArray(I18NUserUtil.getMsg("jsp.reports.UserDashBoard.Active_User_Sessions"), 10, "", yAxisColumnOrder, data, plotOptions));
        return chartDataJson;
    }

    /**
     * Bar data of the ten users with the most retrievals in a date range. For this chart
     * timeLineParam is not a timeline unit but two yyyy-MM-dd dates joined by an underscore,
     * parsed by getDateRangeFromTimeLine; a value without an underscore makes that call throw and
     * the chart is not built.
     */
    public static JSONArray constructChartDataJsonForMostActiveUsers(String timeLineParam, String chartType) throws Exception {
        JSONArray chartDataJson = new JSONArray();
        Date[] dateRange = getDateRangeFromTimeLine(timeLineParam);
        HashMap<String, Integer> mostActiveUsersMap = new HashMap<String, Integer>();
        // Uses the localized Retrieved operation name, so the counts are of retrieval entries.
        mostActiveUsersMap = getMostActiveUsers(I18NUtil.getMsg("java.ReportUtil.Retrieved"), dateRange);
        mostActiveUsersMap = SortUtil.sortHashMapByValuesIntegerDesc(mostActiveUsersMap);
        JSONArray yAxisColumnOrder = new JSONArray();
        yAxisColumnOrder.put(0);
        JSONObject plotOptions = new JSONObject().put("marker", new JSONObject().put("symbol", "square"));
        JSONArray data = constructDataJsonFromTable(mostActiveUsersMap);
        chartDataJson.put(constructJsonForChartDataArray("", 10, "", yAxisColumnOrder, data, plotOptions));
        return chartDataJson;
    }

    /**
     * Fixes the limit at 10 and isAsc at true, which getLogActiveUsers turns into a SortColumn
     * with false.
     */
    public static HashMap<String, Integer> getMostActiveUsers(final String operationType, final Date[] dateRange) throws Exception {
        HashMap<String, Integer> mostActiveUsersMap = new HashMap<String, Integer>();
        final int limit = 10;
        final boolean isLimit = true;
        final boolean isAsc = true;
        mostActiveUsersMap = getLogActiveUsers(operationType, isLimit, isAsc, limit, true, dateRange);
        return mostActiveUsersMap;
    }

    /**
     * Counts audit entries of the given operation per user and keeps at most `limit` rows. Entries
     * are grouped by USERNAME for logins and by OPERATEDBY otherwise, and optionally limited to
     * LASTACCESSEDTIME inside dateRange. A failure while reading rows returns the rows read so
     * far; a failure while building the query returns null.
     */
    public static HashMap<String, Integer> getLogActiveUsers(String operationType, final boolean isLimit, final boolean isAsc, final int limit, final boolean isDateRange, final Date[] dateRange) throws Exception {
        try {
            String colVal = "OPERATEDBY";
            // Login entries record the user in USERNAME, other operations the acting user in
            // OPERATEDBY; the selected column and the group-by column below must be the same one
            // for the count to be per user.
            if (operationType.equals(AuditConstants.userLoggedin)) {
                colVal = "USERNAME";
            }
            operationType = "*" + operationType + "*";
            final String auditTableName = MSPUtil.getAuditTableName();
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
            Column col = new Column(auditTableName, "AUDITID");
            col = col.count();
            col.setColumnAlias("count");
            queryImpl.addSelectColumn(col);
            final Column col2 = new Column(auditTableName, colVal);
            queryImpl.addSelectColumn(col2);
            queryImpl.addJoin(new Join(auditTableName, "Ptrx_AuditConfiguration", new String[] { "OPERATIONTYPE" }, new String[] { "CONF_ID" }, 2));
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)operationType, 2);
            if (isDateRange) {
                // dateRange is the two-element array from getDateRangeFromTimeLine, whose end is
                // already moved to midnight after the last chosen day.
                criteria = criteria.and(new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), (Object)dateRange, 14));
            }
            if (operationType.equals("*Password Changed*")) {
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)"*Certificate Changed*", 2);
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)"*Key Changed*", 2);
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)"*File Changed*", 2);
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)"*License Changed*", 2);
                criteria = criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), (Object)"N/A", 1));
            }
            queryImpl.setCriteria(criteria);
            final List groupList = new ArrayList();
            // Same test as the colVal choice above, repeated on the wrapped name, so the grouping
            // matches the selected column.
            if (operationType.equals("*" + AuditConstants.userLoggedin + "*")) {
                groupList.add(new Column(auditTableName, "USERNAME"));
            }
            else {
                groupList.add(new Column(auditTableName, "OPERATEDBY"));
            }
            final GroupByClause gr = new GroupByClause(groupList);
            queryImpl.setGroupByClause(gr);
            SortColumn sc;
            // The flag and the SortColumn argument are inverted here: isAsc true passes false and
            // isAsc false passes true.
            if (isAsc) {
                sc = new SortColumn(col, false);
            }
            else {
                sc = new SortColumn(col, true);
            }
            queryImpl.addSortColumn(sc);
            final int nextRowToBeFetched = 1;
            queryImpl.setRange(new Range(nextRowToBeFetched, limit));
            final HashMap<String, Integer> mostActiveUsers = new HashMap<String, Integer>();
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); final DataSet dataSet = selectQueryUtil.execute(queryImpl)) {
                while (dataSet.next()) {
                    // Column 1 is the count and column 2 the user column, following the select
                    // order; users are unique keys because of the grouping.
                    final Long loginCount = dataSet.getLong(1);
                    final String userName = dataSet.getString(2);
                    mostActiveUsers.put(userName, loginCount.intValue());
                }
            }
            catch (final Exception exception) {
                DashBoardUtils.log.log(Level.INFO, exception.getMessage());
                DashBoardUtils.log.log(Level.FINEST, exception.getMessage(), exception);
            }
            return mostActiveUsers;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Two-slice pie data: the expired count under the localized Expired label and the total
     * password count under an empty label.
     */
    public static JSONArray constructChartDataJsonForExpiredPasswords(String timeLineParam, String chartType) throws Exception {
        JSONArray chartDataJson = new JSONArray();
        int noOfExpiredPasswords = ResourceUtils.getExpiredPasswords();
        int totalPasswords = PMPUtils.getNumberOfPasswords();
        HashMap<String, Integer> expiredPasswordsMap = new HashMap<String, Integer>();
        expiredPasswordsMap.put(I18NUserUtil.getMsg("java.ReportUtil.Expired"), noOfExpiredPasswords);
        // The empty-string key gives the second slice no visible label.
        expiredPasswordsMap.put("", totalPasswords);
        JSONArray yAxisColumnOrder = new JSONArray();
        yAxisColumnOrder.put(0);
        JSONObject plotOptions = new JSONObject().put("marker", new JSONObject().put("symbol", "square"));
        JSONArray data = constructDataJsonFromTable(expiredPasswordsMap);
        chartDataJson.put(constructJsonForChartDataArray("", 8, "", yAxisColumnOrder, data, plotOptions));
        return chartDataJson;
    }

    /**
     * Non-compliant versus compliant passwords, where compliant is the total minus non-compliant;
     * e.g. 100 passwords with 7 non-compliant give slices of 7 and 93. The map goes through
     * SortUtil's value sort before the rows are built.
     */
    public static JSONArray constructChartDataJsonForNonCompliantPasswords(String timeLineParam, String chartType) throws Exception {
        JSONArray chartDataJson = new JSONArray();
        int noOfNonCompliantPasswords = PMPUtils.getNonCompliantPasswords();
        int totalPasswords = PMPUtils.getNumberOfPasswords();
        HashMap<String, Integer> nonCompliantPasswordsMap = new HashMap<String, Integer>();
        nonCompliantPasswordsMap.put(I18NUserUtil.getMsg("jsp.maindashboard.Non_Compliant_Passwords"), noOfNonCompliantPasswords);
        // This slice is derived from the total rather than counted separately.
        nonCompliantPasswordsMap.put(I18NUserUtil.getMsg("java.dashboardutils.Compliant_Passwords"), totalPasswords - noOfNonCompliantPasswords);
        nonCompliantPasswordsMap = SortUtil.sortHashMapByValuesIntegerDesc(nonCompliantPasswordsMap);
        JSONArray yAxisColumnOrder = new JSONArray();
        yAxisColumnOrder.put(0);
        JSONObject plotOptions = new JSONObject().put("marker", new JSONObject().put("symbol", "square"));
        JSONArray data = constructDataJsonFromTable(nonCompliantPasswordsMap);
        chartDataJson.put(constructJsonForChartDataArray("", 8, "", yAxisColumnOrder, data, plotOptions));
        return chartDataJson;
    }

    /**
     * Builds one series object, adding each key only for a non-empty argument, and HTML-encodes
     * chartType before storing it. equals is called on each argument before its null check, so
     * callers pass "" instead of null for absent values.
     */
    public static JSONObject constructJsonForChartDataArray(String type, String chartType, String legendColor, JSONArray yAxisColumnOrder, JSONArray data, JSONObject plotOptions) throws Exception {
        JSONObject jsonForChartDataArray = new JSONObject();
        if (!type.equals("") && type != null) {
            jsonForChartDataArray.put("seriesname", (Object)type);
        }
        if (!chartType.equals("") && chartType != null) {
            jsonForChartDataArray.put("type", (Object) PasstrixliteUtil.encodeHTML(chartType));
        }
        if (!legendColor.equals("") && legendColor != null) {
            jsonForChartDataArray.put("color", (Object)legendColor);
        }
        // A JSONArray or JSONObject is never equal to "", so these three keys are added whenever
        // the argument is non-null.
        if (!yAxisColumnOrder.equals("") && yAxisColumnOrder != null) {
            jsonForChartDataArray.put("yaxiscolumnorder", (Object)yAxisColumnOrder);
        }
        if (!data.equals("") && data != null) {
            jsonForChartDataArray.put("data", (Object)data);
        }
        if (!plotOptions.equals("") && plotOptions != null) {
            jsonForChartDataArray.put("plotoptions", (Object)plotOptions);
        }
        return jsonForChartDataArray;
    }

    /**
     * Overload for numeric series types such as the 8 and 10 the pie and bar builders pass; 0
     * leaves "type" out.
     */
    public static JSONObject constructJsonForChartDataArray(String type, int chartType, String legendColor, JSONArray yAxisColumnOrder, JSONArray data, JSONObject plotOptions) throws Exception {
        JSONObject jsonForChartDataArray = new JSONObject();
        if (!type.equals("") && type != null) {
            jsonForChartDataArray.put("seriesname", (Object)type);
        }
        // A numeric type is stored as is; there is no HTML encoding because it is not text.
        if (chartType != 0) {
            jsonForChartDataArray.put("type", chartType);
        }
        if (!legendColor.equals("") && legendColor != null) {
            jsonForChartDataArray.put("color", (Object)legendColor);
        }
        if (!yAxisColumnOrder.equals("") && yAxisColumnOrder != null) {
            jsonForChartDataArray.put("yaxiscolumnorder", (Object)yAxisColumnOrder);
        }
        if (!data.equals("") && data != null) {
            jsonForChartDataArray.put("data", (Object)data);
        }
        if (!plotOptions.equals("") && plotOptions != null) {
            jsonForChartDataArray.put("plotoptions", (Object)plotOptions);
        }
        return jsonForChartDataArray;
    }

    /**
     * Builds user dashboard data as one outer array holding five rows, each [label, count, total],
     * in the fixed order admin, password admin, auditor, password user, super admin.
     */
    public static JSONArray constructDataJsonFromTableForUserDashBoard(String adminString, int adminCount, int totalAdmincount, String passwordAdminString, int pAdminCount, int totalPAdminCount, String passwordAuditorString, int auditorCount, int totalAuditorCount, String passwordUserString, int pUserCount, int totalPUserCount, String superAdminString, int sAUserCount, int totalSAUserCount) throws Exception {
        JSONArray dataJsonFromTable = new JSONArray();
        JSONArray jArray = new JSONArray();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put((Object)adminString);
        jsonArray.put(adminCount);
        jsonArray.put(totalAdmincount);
        jArray.put((Object)jsonArray);
        jsonArray = new JSONArray();
        jsonArray.put((Object)passwordAdminString);
        jsonArray.put(pAdminCount);
        jsonArray.put(totalPAdminCount);
        jArray.put((Object)jsonArray);
        jsonArray = new JSONArray();
        jsonArray.put((Object)passwordAuditorString);
        jsonArray.put(auditorCount);
        jsonArray.put(totalAuditorCount);
        jArray.put((Object)jsonArray);
        jsonArray = new JSONArray();
        jsonArray.put((Object)passwordUserString);
        jsonArray.put(pUserCount);
        jsonArray.put(totalPUserCount);
        jArray.put((Object)jsonArray);
        jsonArray = new JSONArray();
        jsonArray.put((Object)superAdminString);
        jsonArray.put(sAUserCount);
        jsonArray.put(totalSAUserCount);
        jArray.put((Object)jsonArray);
        // The extra wrapping array matches the [[row, row, ...]] layout the other data builders
        // produce.
        dataJsonFromTable.put((Object)jArray);
        return dataJsonFromTable;
    }

    /**
     * Turns role counts into one outer array holding one row per role, each [label, count, role
     * key], where the map value's key is the label and its value the count. Rows follow the map's
     * iteration order.
     */
    private static JSONArray constructRoleBasedData(final String superAdminText, final long superAdminCount , final Map<String, Map.Entry<String, Long>> roleUserCount) {
        JSONArray jArray = new JSONArray();

        JSONArray jsonArray = new JSONArray();
        for(Map.Entry<String, Map.Entry<String, Long>> role: roleUserCount.entrySet()){
            Map.Entry<String, Long> value = role.getValue();
            jsonArray = new JSONArray();
            jsonArray.put((Object)value.getKey());
            jsonArray.put(value.getValue());
            jsonArray.put(role.getKey());
            jArray.put(jsonArray);
        }
        return new JSONArray().put(jArray);
    }

    /**
     * Roles chart data from PMPUserUtil's per-role user counts, laid out by
     * constructRoleBasedData.
     */
    public static JSONArray constructDataJsonFromTableForRolesChart() throws Exception {
        return constructRoleBasedData(I18NUserUtil.getMsg("jsp.admin.admin.ChangeAccessScope"),
                PMPUserUtil.getNoOfUsersWithSuperAdminPrivilege(),PMPUserUtil.getNoOfUsersInEveryRole());
    }

    /**
     * Same layout as the roles chart, restricted to users currently logged in.
     */
    public static JSONArray constructDataJsonFromTableForLoggedInUserChart() throws Exception {
        return constructRoleBasedData(I18NUserUtil.getMsg("jsp.admin.admin.ChangeAccessScope"),
                PMPUserUtil.getNoOfLoggedInUsersWithSuperAdminPrivilege(),PMPUserUtil.getNoOfLoggedInUsersInEveryRole());
    }

    /**
     * Converts a label-to-count map into [[label, count], ...] wrapped in one outer array, the
     * layout the chart's data key expects. Rows follow the map's key iteration order: a
     * LinkedHashMap keeps insertion order, while a plain HashMap has no defined order. A null map
     * throws NullPointerException.
     */
    public static JSONArray constructDataJsonFromTable(HashMap<String, Integer> map) throws Exception {
        JSONArray dataJsonFromTable = new JSONArray();
        JSONArray jArray = new JSONArray();
        ArrayList<String> osTypes = new ArrayList<String>(map.keySet());
        for (int len = osTypes.size(), i = 0; i < len; ++i) {
            String osType = osTypes.get(i);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put((Object)osType);
            jsonArray.put(map.get(osType));
            jArray.put((Object)jsonArray);
        }
        dataJsonFromTable.put((Object)jArray);
        return dataJsonFromTable;
    }

    /**
     * Builds the twelve points of one activity series: for each time unit key, [label, count,
     * series name], with 0 where the map has no count. Every point but the last is labelled with
     * its unit number, or with the month name for MONTHS. The last point is the current unit and
     * gets the localized Now, Today or This month label. E.g. MONTHS in month 3: keys 4..12 then
     * 1, 2, 3 give April to February and then This month.
     */
    public static JSONArray constructDataJsonFromTable(String type, HashMap<Long, Integer> operationsTypeMap, int startingTimePoint, String timeLineParam) throws Exception {
        JSONArray dataJsonFromTable = new JSONArray();
        JSONArray jArray = new JSONArray();
        ArrayList<Integer> keysList = getKeysListForActivityChart(startingTimePoint, timeLineParam);
        // The name embedded in each point is relabelled for retrieval, every login variant and
        // logout; other operations keep their raw name.
        if (type.equals(AuditConstants.passwordRetrieved)) {
            type = I18NUserUtil.getMsg("java.DashBoardUtils.Password_Retrievals");
        }
        else if (type.equals(AuditConstants.userLoggedin) || type.equals(AuditConstants.userLoggedinPMP) || type.equals(AuditConstants.userLoggedinAD) || type.equals(AuditConstants.userLoggedinLDAP) || type.equals(AuditConstants.userLoggedinRadius) || type.equals(AuditConstants.userLoggedinSmartCard) || type.equals(AuditConstants.userLoggedinSAML)) {
            type = I18NUserUtil.getMsg("java.DashBoardUtils.User_Logins");
        }
        else if (type.equals(AuditConstants.userLoggedout)) {
            type = I18NUserUtil.getMsg("java.DashBoardUtils.User_Logouts");
        }
        int keyListSize = keysList.size();
        for (int i = 0; i < keyListSize; ++i) {
            int key = keysList.get(i);
            // The key list always ends with the current unit, so only this point gets the
            // current-unit label.
            if (i == keyListSize - 1) {
                if (operationsTypeMap.containsKey((long)key)) {
                    // The map's keys are Long, so lookups box the int key as a Long; an Integer
                    // key would never match.
                    jArray.put((Object)constructJsonArrayInnerData(operationsTypeMap.get(new Long(key)), type, timeLineParam));
                }
                else {
                    jArray.put((Object)constructJsonArrayInnerData(0, type, timeLineParam));
                }
            }
            else if (operationsTypeMap.containsKey(new Long(key))) {
                jArray.put((Object)constructJsonArrayInnerData(key, (int)operationsTypeMap.get(new Long(key)), type, timeLineParam));
            }
            else {
                // Missing units are shown as zero so every series has the same twelve points.
                jArray.put((Object)constructJsonArrayInnerData(key, 0, type, timeLineParam));
            }
        }
        dataJsonFromTable.put((Object)jArray);
        return dataJsonFromTable;
    }

    /**
     * Produces twelve consecutive unit keys ending at the current unit, wrapping from the cutoff
     * back to the first unit. If startingTimePoint + 11 stays within the cutoff the keys form one
     * plain range. Otherwise they run from the start to the cutoff and continue from the initial
     * unit until twelve are collected. E.g. MINUTES at minute 5: the start is 54, giving 54..59
     * then 0..5.
     */
    public static ArrayList<Integer> getKeysListForActivityChart(int startingTimePoint, String timeLineParam) throws Exception {
        ArrayList<Integer> keysList = new ArrayList<Integer>();
        int cutOff = getCutOff(timeLineParam);
        int initialTimeUnit = getInitialTimeUnit(timeLineParam);
        // E.g. MINUTES at minute 30: the start is 19 and 19 + 11 = 30 is within 59, so the keys
        // are 19..30.
        if (startingTimePoint + 11 <= cutOff) {
            for (int i = startingTimePoint; i < startingTimePoint + 12; ++i) {
                keysList.add(i);
            }
        }
        else {
            // E.g. DAYS on day 1 after a 31-day month: the start is 21 and the cutoff 31, giving
            // 21..31 (eleven keys) and then day 1.
            int listSize = 0;
            for (int i = startingTimePoint; i <= cutOff; ++i) {
                keysList.add(i);
                ++listSize;
            }
            // Continues from the first unit of the next period until the list holds twelve keys.
            int i = initialTimeUnit;
            while (listSize < 12) {
                keysList.add(i);
                ++listSize;
                ++i;
            }
        }
        return keysList;
    }

    /**
     * Returns the highest unit number on the current timeline: 59 for minutes, 23 for hours, 12
     * for months, and for DAYS the last day of the month the twelve-day window starts in. Any
     * other timeline gives 0.
     */
    public static int getCutOff(String timeLineParam) throws Exception {
        int cutOff = 0;
        if (timeLineParam.equals("MINUTES")) {
            cutOff = 59;
        }
        else if (timeLineParam.equals("HOURS")) {
            cutOff = 23;
        }
        else if (timeLineParam.equals("DAYS")) {
            final Calendar cal = Calendar.getInstance();
            final int currentDay = cal.get(5);
            final int currentMonth = cal.get(2);
            final int currentYear = cal.get(1);
            boolean isLeapYear = false;
            // On days 1 to 11 the window reaches back into the previous month, so it wraps after
            // that month's last day; e.g. day 5 in zero-based month 4: previous month 3 has 30
            // days, so the cutoff is 30.
            if (currentDay - 11 <= 0) {
                final int previousMonth = currentMonth - 1;
                // In January previousMonth is -1, which getNumberOfDays treats as a 31-day month
                // through its default branch.
                if (currentMonth == 0) {
                    isLeapYear = isLeapYear(currentYear - 1);
                }
                final int numberOfDaysInPreviousMonth = getNumberOfDays(previousMonth, isLeapYear);
                cutOff = numberOfDaysInPreviousMonth;
            }
            else {
                // From day 12 onward the whole window lies in the current month, so the cutoff is
                // its length and no wrap occurs.
                cutOff = getNumberOfDays(currentMonth, isLeapYear(currentYear));
            }
        }
        else if (timeLineParam.equals("MONTHS")) {
            cutOff = 12;
        }
        return cutOff;
    }

    /**
     * First unit number after a wrap: 0 for minutes and hours, 1 for days and months, -1 for any
     * other timeline.
     */
    public static int getInitialTimeUnit(String timeLineParam) throws Exception {
        int initialTimeUnit = -1;
        if (timeLineParam.equals("MINUTES") || timeLineParam.equals("HOURS")) {
            initialTimeUnit = 0;
        }
        else if (timeLineParam.equals("DAYS") || timeLineParam.equals("MONTHS")) {
            initialTimeUnit = 1;
        }
        return initialTimeUnit;
    }

    /**
     * A single-point series wrapped twice, [[type, count]], in the same layout as the other data
     * builders.
     */
    public static JSONArray constructDataJsonFromTableForPasswordDashBoard(String type, int count) throws Exception {
        JSONArray dataJsonFromTable = new JSONArray();
        JSONArray jArray = new JSONArray();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put((Object)type);
        jsonArray.put(count);
        jArray.put((Object)jsonArray);
        dataJsonFromTable.put((Object)jArray);
        return dataJsonFromTable;
    }

    /**
     * One point [x, count, series name], where x is the localized month name from getMonth(int)
     * for MONTHS and the raw unit number otherwise.
     */
    public static JSONArray constructJsonArrayInnerData(int time, int numberOfEntries, String type, String timeLineParam) throws Exception {
        JSONArray jsonArray = new JSONArray();
        if (timeLineParam.equals("MONTHS")) {
            final String month = getMonth(time);
            jsonArray.put((Object)month);
        }
        else {
            jsonArray.put(time);
        }
        jsonArray.put(numberOfEntries);
        jsonArray.put((Object)type);
        return jsonArray;
    }

    /**
     * Point for the current unit. Its x label is the localized Now (minutes and hours), Today
     * (days) or This month (months), and getStartTime, getEndTime and
     * getDetailsOfChartForTheSpecificTimePeriod compare a clicked value against these same
     * strings. For any other timeline the array starts with the count.
     */
    public static JSONArray constructJsonArrayInnerData(int numberOfEntries, String type, String timeLineParam) throws Exception {
        final JSONArray jsonArray = new JSONArray();
        if (timeLineParam.equals("HOURS") || timeLineParam.equals("MINUTES")) {
            jsonArray.put((Object)I18NUserUtil.getMsg("java.dashboardutils.NOW"));
        }
        else if (timeLineParam.equals("DAYS")) {
            jsonArray.put((Object)I18NUserUtil.getMsg("java.dashboardutils.TODAY"));
        }
        else if (timeLineParam.equals("MONTHS")) {
            jsonArray.put((Object)I18NUserUtil.getMsg("java.dashboardutils.ThisMonth"));
        }
        jsonArray.put(numberOfEntries);
        jsonArray.put((Object)type);
        return jsonArray;
    }

    /**
     * Every type gets "square"; the switch has only a default branch.
     */
    public static String getMarkerSymbolForType(String type) throws Exception {
        String markerSymbol = new String();
        switch (type) {
            default: {
                markerSymbol = "square";
                break;
            }
        }
        return markerSymbol;
    }

    /**
     * Axis metadata: x reads column 0 and y column 1, and the tooltip template refers to columns
     * by val(n). For CURRENTLYLOGGEDIN, column 2 (the role key in each row) drives color through
     * "clr". Charts without a branch get an empty tooltip list.
     */
    public static JSONObject constructMetaDataJson(final String chart) throws Exception {
        final JSONObject axes = new JSONObject();
        axes.put("x", (Object)new JSONArray().put(0));
        axes.put("y", (Object)new JSONArray().put((Object)new JSONArray().put(1)));
        final JSONArray jArray = new JSONArray();
        if (chart.equals("PASSWORDREPORT")) {
            jArray.put((Object)"{{val(1)}} {{val(2)}}");
        }
        else if (chart.equals("USERACTIVITY")) {
            jArray.put((Object)"{{val(1)}} {{val(2)}}");
        }
        else if (chart.equals("PASSWORDDASHBOARD")) {
            // Dashboard bar rows are [label, count], so the tooltip shows the count before the
            // label.
            jArray.put((Object)"{{val(1)}} {{val(0)}}");
        }
        else if (chart.equals("CURRENTLYLOGGEDIN")) {
            jArray.put((Object)"{{val(1)}} {{val(2)}}");
            // The color column must match the role key position in the rows built by
            // constructRoleBasedData.
            axes.put("clr", (Object)new JSONArray().put(2));
        }
        else if (chart.equals("PASSWORDDISTRIBUTION")) {
            jArray.put((Object)"{{val(0)}} : {{val(1)}}");
        }
        else if (chart.equals("ROLESCHART")) {
            jArray.put((Object)"{{val(0)}} : {{val(1)}}");
        }
        else if (chart.equals("MOSTACCESSEDPASSWORDS")) {
            jArray.put((Object)"{{val(0)}} : {{val(1)}}");
        }
        else if (chart.equals("MOSTACTIVEUSERACCESSCOUNT")) {
            jArray.put((Object)"{{val(0)}} : {{val(1)}}");
        }
        else if (chart.equals("NONCOMPLIANTPASSWORDS")) {
            jArray.put((Object)"{{val(0)}} : {{val(1)}}");
        }
        axes.put("tooltip", (Object)jArray);
        return constructMetaDataJson(axes, getColumnsMetaData(chart));
    }

    /**
     * Wraps the axes and column descriptions under "axes" and "columns".
     */
    public static JSONObject constructMetaDataJson(JSONObject axes, JSONArray columns) throws Exception {
        JSONObject metadataJson = new JSONObject();
        metadataJson.put("axes", (Object)axes);
        metadataJson.put("columns", (Object)columns);
        return metadataJson;
    }

    /**
     * Describes each data column by index, localized name and type, marking numeric columns as
     * integers. The entries must line up with the rows each builder produces, e.g. three for the
     * activity charts, whose points are [time, count, series name]. Unknown charts get an empty
     * array.
     */
    public static JSONArray getColumnsMetaData(String chart) throws Exception {
        JSONArray jsonArray = new JSONArray();
        JSONObject jObj = new JSONObject();
        if (chart.equals("PASSWORDREPORT")) {
            jObj.put("dataindex", 0);
            jObj.put("columnname", I18NUserUtil.getMsg("mc.TIME"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 1);
            jObj.put("columnname", I18NUserUtil.getMsg("jsp.reports.ScheduleReport.Password_Report"));
            jObj.put("datatype", "numeric");
            jObj.put("numeric", (Object)new JSONObject().put("subfunction", "integer"));
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 2);
            jObj.put("columnname", I18NUserUtil.getMsg("jsp.reports.ScheduleReport.Password_Report"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
        }
        else if (chart.equals("USERACTIVITY")) {
            jObj.put("dataindex", 0);
            jObj.put("columnname", I18NUserUtil.getMsg("mc.TIME"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 1);
            jObj.put("columnname", I18NUserUtil.getMsg("java.ReportUtil.User_Activity"));
            jObj.put("datatype", "numeric");
            jObj.put("numeric", (Object)new JSONObject().put("subfunction", "integer"));
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 2);
            jObj.put("columnname", I18NUserUtil.getMsg("java.ReportUtil.User_Activity"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
        }
        else if (chart.equals("PASSWORDDASHBOARD")) {
            jObj.put("dataindex", 0);
            jObj.put("columnname", I18NUserUtil.getMsg("pmp.vct.Password_Dashboard"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 1);
            jObj.put("columnname", I18NUserUtil.getMsg("jsp.reports.UserDashReportDetails.Passwords"));
            jObj.put("datatype", "numeric");
            jObj.put("numeric", (Object)new JSONObject().put("subfunction", "integer"));
            jsonArray.put((Object)jObj);
        }
        else if (chart.equals("CURRENTLYLOGGEDIN")) {
            jObj.put("dataindex", 0);
            jObj.put("columnname", I18NUserUtil.getMsg("mc.tutorial.Users"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 1);
            jObj.put("columnname", I18NUserUtil.getMsg("jsp.reports.UserDashReportDetails.Number_of_Active_Sessions"));
            jObj.put("datatype", "numeric");
            jObj.put("numeric", (Object)new JSONObject().put("subfunction", "integer"));
            jsonArray.put((Object)jObj);
            // Third entry for the role key in each row; it carries only an empty name.
            jObj = new JSONObject();
            jObj.put("columnname", (Object)"");
            jsonArray.put((Object)jObj);
        }
        else if (chart.equals("PASSWORDDISTRIBUTION")) {
            jObj.put("dataindex", 0);
            jObj.put("columnname", I18NUserUtil.getMsg("java.ReportUtil.OS_Type"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 1);
            jObj.put("columnname", I18NUserUtil.getMsg("jsp.reports.UserDashReportDetails.Passwords"));
            jObj.put("datatype", "numeric");
            jObj.put("numeric", (Object)new JSONObject().put("subfunction", "integer"));
            jsonArray.put((Object)jObj);
        }
        else if (chart.equals("ROLESCHART")) {
            jObj.put("dataindex", 0);
            jObj.put("columnname", I18NUserUtil.getMsg("jsp.userdashboard.chart.roles"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 1);
            jObj.put("columnname", I18NUserUtil.getMsg("jsp.reports.UserDashReportDetails.Passwords"));
            jObj.put("datatype", "numeric");
            jObj.put("numeric", (Object)new JSONObject().put("subfunction", "integer"));
            jsonArray.put((Object)jObj);
        }
        else if (chart.equals("MOSTACCESSEDPASSWORDS")) {
            jObj.put("dataindex", 0);
            jObj.put("columnname", I18NUserUtil.getMsg("java.ReportUtil.OS_Type"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 1);
            jObj.put("columnname", I18NUserUtil.getMsg("jsp.reports.UserDashReportDetails.Passwords"));
            jObj.put("datatype", "numeric");
            jObj.put("numeric", (Object)new JSONObject().put("subfunction", "integer"));
            jsonArray.put((Object)jObj);
        }
        else if (chart.equals("MOSTACTIVEUSERACCESSCOUNT")) {
            jObj.put("dataindex", 0);
            jObj.put("columnname", I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordRotation.Users"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 1);
            jObj.put("columnname", I18NUserUtil.getMsg("java.DashBoardUtils.MostActiveUserAccessCount.Password_Access_Count"));
            jObj.put("datatype", "numeric");
            jObj.put("numeric", (Object)new JSONObject().put("subfunction", "integer"));
            jsonArray.put((Object)jObj);
        }
        else if (chart.equals("NONCOMPLIANTPASSWORDS")) {
            jObj.put("dataindex", 0);
            jObj.put("columnname", I18NUserUtil.getMsg("jsp.reports.UserDashReportDetails.Passwords"));
            jObj.put("datatype", "ordinal");
            jsonArray.put((Object)jObj);
            jObj = new JSONObject();
            jObj.put("dataindex", 1);
            jObj.put("columnname", I18NUserUtil.getMsg("mc.Count"));
            jObj.put("datatype", "numeric");
            jObj.put("numeric", (Object)new JSONObject().put("subfunction", "integer"));
            jsonArray.put((Object)jObj);
        }
        return jsonArray;
    }

    /**
     * Legend settings per chart: square shapes, placement, margins, font and palette. The activity
     * charts and NONCOMPLIANTPASSWORDS keep the default palette built here; the other charts take
     * one from getColorPallete. Unknown charts get an empty object.
     */
    public static JSONObject constructLegendJson(String chart) throws Exception {
        JSONObject legendJson = new JSONObject();
        // Default palette: a multicolor options object without the "type" key that getColorPallete
        // adds.
        JSONObject colorPallete = new JSONObject().put("options", new JSONObject().put("multicolor", "MEMobile"));
        if (chart.equals("PASSWORDREPORT")) {
            legendJson = constructLegendJson(getUsedShapes(), colorPallete, "center", "bottom", 0, 0, 0, 0, 12, "Open Sans", "100%", "");
        }
        else if (chart.equals("USERACTIVITY")) {
            // USERACTIVITY alone sets a line height; the empty string for the others leaves the
            // key out.
            legendJson = constructLegendJson(getUsedShapes(), colorPallete, "center", "bottom", 0, 0, 0, 0, 12, "Open Sans", "100%", "10");
        }
        else if (chart.equals("PASSWORDDASHBOARD")) {
            colorPallete = getColorPallete(chart);
            legendJson = constructLegendJson(getUsedShapes(), colorPallete, "left", "bottom", 0, 0, 0, 0, 10, "Open Sans", "100%", "");
        }
        else if (chart.equals("CURRENTLYLOGGEDIN")) {
            colorPallete = getColorPallete(chart);
            legendJson = constructLegendJson(getUsedShapes(), colorPallete, "center", "bottom", 0, 0, 0, 0, 10, "Open Sans", "100%", "");
        }
        else if (chart.equals("PASSWORDDISTRIBUTION")) {
            colorPallete = getColorPallete(chart);
            legendJson = constructLegendJson(getUsedShapes(), colorPallete, "right", "center", 0, 0, 0, 0, 10, "Open Sans", "100%", "");
        }
        else if (chart.equals("ROLESCHART")) {
            colorPallete = getColorPallete(chart);
            legendJson = constructLegendJson(getUsedShapes(), colorPallete, "right", "center", 0, 0, 0, 0, 10, "Open Sans", "100%", "");
        }
        else if (chart.equals("MOSTACCESSEDPASSWORDS")) {
            colorPallete = getColorPallete(chart);
            legendJson = constructLegendJson(getUsedShapes(), colorPallete, "center", "bottom", 0, 0, 0, 0, 10, "Open Sans", "100%", "");
        }
        else if (chart.equals("MOSTACTIVEUSERACCESSCOUNT")) {
            colorPallete = getColorPallete(chart);
            legendJson = constructLegendJson(getUsedShapes(), colorPallete, "center", "bottom", 0, 0, 0, 0, 10, "Open Sans", "100%", "");
        }
        else if (chart.equals("NONCOMPLIANTPASSWORDS")) {
            legendJson = constructLegendJson(getUsedShapes(), colorPallete, "center", "bottom", 0, 0, 0, 0, 10, "Open Sans", "100%", "");
        }
        return legendJson;
    }

    /**
     * Two named multicolor palettes, each shared by three charts; any other chart gets an empty
     * object.
     */
    public static JSONObject getColorPallete(String chart) throws Exception {
        JSONObject colorPallete = new JSONObject();
        if (chart.equals("PASSWORDDASHBOARD") || chart.equals("CURRENTLYLOGGEDIN") || chart.equals("MOSTACTIVEUSERACCESSCOUNT")) {
            colorPallete.put("type", (Object)"multicolor");
            colorPallete.put("options", (Object)new JSONObject().put("multicolor", (Object)"passwordDashBoardPallete"));
        }
        else if (chart.equals("PASSWORDDISTRIBUTION") || chart.equals("MOSTACCESSEDPASSWORDS") || chart.equals("ROLESCHART")) {
            colorPallete.put("type", (Object)"multicolor");
            colorPallete.put("options", (Object)new JSONObject().put("multicolor", (Object)"passwordDistributionPalleteArray"));
        }
        return colorPallete;
    }

    /**
     * All settings are always written except maxWidth and lineHeight, which are added only when
     * non-empty.
     */
    public static JSONObject constructLegendJson(JSONArray usedShapes, JSONObject colorPallete, String hAlign, String vAlign, int marginTop, int marginBottom, int marginLeft, int marginRight, int fontSize, String fontFamily, String maxWidth, String lineHeight) throws Exception {
        JSONObject legendJson = new JSONObject();
        legendJson.put("shapes", (Object)usedShapes);
        legendJson.put("colorPallete", (Object)colorPallete);
        legendJson.put("hAlign", (Object)hAlign);
        legendJson.put("vAlign", (Object)vAlign);
        legendJson.put("marginTop", marginTop);
        legendJson.put("marginBottom", marginBottom);
        legendJson.put("marginLeft", marginLeft);
        legendJson.put("marginRight", marginRight);
        legendJson.put("fontSize", fontSize);
        legendJson.put("fontFamily", (Object)fontFamily);
        if (!maxWidth.equals("")) {
            legendJson.put("maxWidth", (Object)maxWidth);
        }
        if (!lineHeight.equals("")) {
            legendJson.put("lineHeight", (Object)lineHeight);
        }
        return legendJson;
    }

    /**
     * The single shape matches the square marker every series uses.
     */
    public static JSONArray getUsedShapes() throws Exception {
        JSONArray usedShapes = new JSONArray();
        usedShapes.put((Object)"square");
        return usedShapes;
    }

    /**
     * Chart settings per chart key: left margin, axis labels and visibility, and the plot section.
     * The activity charts label the x axis with the localized timeline unit, and PASSWORDREPORT's
     * y label changes in the RAM-only edition. Unknown charts get an empty object.
     */
    public static JSONObject constructChartJson(String timeLineParam, String chartType, String chart) throws Exception {
        JSONObject chartJson = new JSONObject();
        final String timeLineName = getTimeLineName(timeLineParam);
        switch (chart) {
            case "PASSWORDREPORT": {
                if (FeatureEditionMapper.isRAMOnly()) {
                    // The RAM-only edition labels the same chart as connection activity; break
                    // exits before the default label is applied.
                    chartJson = constructChartJson(0, 0, 0, constructAxesChartJson(timeLineName, I18NUserUtil.getMsg("amp.dashBoard.connection_Activity"), false, true, "auto", true, true), constructPlotForChartJson(chartType, chart));
                    break;
                }
                chartJson = constructChartJson(0, 0, 0, constructAxesChartJson(timeLineName, I18NUserUtil.getMsg("java.DashBoardUtils.PasswordActivity"), false, true, "auto", true, true), constructPlotForChartJson(chartType, chart));
                break;
            }
            case "USERACTIVITY": {
                chartJson = constructChartJson(0, 0, 0, constructAxesChartJson(timeLineName, I18NUserUtil.getMsg("java.ReportUtil.User_Activity"), false, true, "auto", true, true), constructPlotForChartJson(chartType, chart));
                break;
            }
            case "PASSWORDDASHBOARD": {
                // The dashboard chart is rotated, hides its x axis and has no labels. Because the
                // fourth argument is false, its tick rotation goes to the y axis.
                chartJson = constructChartJson(10, 0, 0, constructAxesChartJson("", "", true, false, "auto", false, true), constructPlotForChartJson(chartType, chart));
                break;
            }
            case "CURRENTLYLOGGEDIN": {
                chartJson = constructChartJson(10, 0, 0, constructAxesChartJson("", I18NUserUtil.getMsg("jsp.reports.UserDashReportDetails.Number_of_Active_Sessions"), false, true, "auto", true, true), constructPlotForChartJson(chartType, chart));
                break;
            }
            case "PASSWORDDISTRIBUTION": {
                chartJson = constructChartJson(10, 0, 0, constructAxesChartJson("", I18NUserUtil.getMsg("jsp.reports.UserDashReportDetails.Passwords"), false, true, "auto", true, true), constructPlotForChartJson(chartType, chart));
                break;
            }
            case "ROLESCHART": {
                chartJson = constructChartJson(10, 0, 0, constructAxesChartJson("", I18NUserUtil.getMsg("jsp.reports.UserDashBoard.Number_of_users"), false, true, "auto", true, true), constructPlotForChartJson(chartType, chart));
                break;
            }
            case "MOSTACCESSEDPASSWORDS": {
                chartJson = constructChartJson(10, 0, 0, constructAxesChartJson(I18NUserUtil.getMsg("jsp.reports.UserDashReportDetails.Passwords"), I18NUserUtil.getMsg("java.dashboardutils.numberoftimes"), false, true, "auto", false, true), constructPlotForChartJson(chartType, chart));
                break;
            }
            case "MOSTACTIVEUSERACCESSCOUNT": {
                chartJson = constructChartJson(10, 0, 0, constructAxesChartJson(I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordRotation.Users"), I18NUserUtil.getMsg("mc.Count"), false, true, "auto", true, true), constructPlotForChartJson(chartType, chart));
                break;
            }
            case "NONCOMPLIANTPASSWORDS": {
                chartJson = constructChartJson(10, 0, 0, constructAxesChartJson(I18NUserUtil.getMsg("jsp.reports.UserDashReportDetails.Passwords"), I18NUserUtil.getMsg("mc.Count"), false, true, "auto", true, true), constructPlotForChartJson(chartType, chart));
                break;
            }
        }
        return chartJson;
    }

    /**
     * Localized axis label for a timeline unit; any other value gives null.
     */
    public static String getTimeLineName(String timeLineParam) throws Exception {
        String timeLineName = null;
        if (timeLineParam.equals("MINUTES")) {
            timeLineName = I18NUserUtil.getMsg("jsp.MainDashBoard.TimeLine.MINUTES");
        }
        else if (timeLineParam.equals("HOURS")) {
            timeLineName = I18NUserUtil.getMsg("jsp.MainDashBoard.TimeLine.HOURS");
        }
        else if (timeLineParam.equals("DAYS")) {
            timeLineName = I18NUserUtil.getMsg("jsp.MainDashBoard.TimeLine.DAYS");
        }
        else if (timeLineParam.equals("MONTHS")) {
            timeLineName = I18NUserUtil.getMsg("jsp.MainDashBoard.TimeLine.MONTHS");
        }
        return timeLineName;
    }

    /**
     * Wraps margins, axes and plot into one object.
     */
    public static JSONObject constructChartJson(int marginLeft, int marginTop, int marginBottom, JSONObject axes, JSONObject plot) throws Exception {
        JSONObject chartJson = new JSONObject();
        chartJson.put("marginLeft", marginLeft);
        chartJson.put("marginTop", marginTop);
        chartJson.put("marginBottom", marginBottom);
        chartJson.put("axes", (Object)axes);
        chartJson.put("plot", (Object)plot);
        return chartJson;
    }

    /**
     * Builds the x axis and a one-element y axis array. The tick label rotation goes to the x axis
     * when isTickLabelRotationValueForXAxis is true and to the y axis otherwise, never to both.
     */
    public static JSONObject constructAxesChartJson(String xAxisLabel, String yAxisLabel, boolean axesRotated, boolean isTickLabelRotationValueForXAxis, String tickLabelRotationValue, boolean showXAxis, boolean showYAxis) throws Exception {
        JSONObject axesChartJson = new JSONObject();
        JSONObject axisJson = new JSONObject();
        axesChartJson.put("rotated", axesRotated);
        axisJson.put("label", (Object)new JSONObject().put("text", (Object)xAxisLabel));
        if (isTickLabelRotationValueForXAxis) {
            axisJson.put("ticklabel", (Object)new JSONObject().put("rotation", (Object)tickLabelRotationValue));
        }
        axisJson.put("show", showXAxis);
        axesChartJson.put("xaxis", (Object)axisJson);
        axisJson = new JSONObject();
        axisJson.put("label", (Object)new JSONObject().put("text", (Object)yAxisLabel));
        if (!isTickLabelRotationValueForXAxis) {
            axisJson.put("ticklabel", (Object)new JSONObject().put("rotation", (Object)tickLabelRotationValue));
        }
        axisJson.put("show", showYAxis);
        // The y axis is placed in an array while the x axis is a single object.
        axesChartJson.put("yaxis", (Object)new JSONArray().put((Object)axisJson));
        return axesChartJson;
    }

    /**
     * Plot section: border visibility per chart, then plot options. "line" uses the line-specific
     * options and every other type goes through constructOptionsForChartType.
     */
    public static JSONObject constructPlotForChartJson(String chartType, String chart) throws Exception {
        JSONObject plotForChartJson = new JSONObject();
        switch (chart) {
            case "PASSWORDREPORT": {
                plotForChartJson.put("border", (Object)new JSONObject().put("show", false));
                break;
            }
            case "USERACTIVITY": {
                plotForChartJson.put("border", (Object)new JSONObject().put("show", false));
                break;
            }
            case "PASSWORDDASHBOARD": {
                plotForChartJson.put("border", (Object)new JSONObject().put("show", true));
                break;
            }
            case "CURRENTLYLOGGEDIN": {
                plotForChartJson.put("border", (Object)new JSONObject().put("show", true));
                break;
            }
            case "PASSWORDDISTRIBUTION": {
                plotForChartJson.put("border", (Object)new JSONObject().put("show", false));
                break;
            }
            case "ROLESCHART": {
                plotForChartJson.put("border", (Object)new JSONObject().put("show", false));
                break;
            }
            case "MOSTACCESSEDPASSWORDS": {
                plotForChartJson.put("border", (Object)new JSONObject().put("show", true));
                break;
            }
            case "MOSTACTIVEUSERACCESSCOUNT": {
                plotForChartJson.put("border", (Object)new JSONObject().put("show", true));
                break;
            }
            case "NONCOMPLIANTPASSWORDS": {
                plotForChartJson.put("border", (Object)new JSONObject().put("show", false));
                break;
            }
        }
        // Line charts get marker and hover styling in addition to the per-type options.
        if (chartType.equals("line")) {
            plotForChartJson.put("plotoptions", (Object)constructPlotOptionsForLine(chartType, chart));
        }
        else {
            plotForChartJson.put("plotoptions", (Object)constructOptionsForChartType(chartType, chart));
        }
        return plotForChartJson;
    }

    /**
     * Fixed line styling: small markers, a transparent hover marker and legend highlight effects,
     * with the per-type options nested under "line".
     */
    public static JSONObject constructPlotOptionsForLine(final String chartType, final String chart) throws Exception {
        final JSONObject plotOptionsForLine = new JSONObject();
        plotOptionsForLine.put("outerPadding", 0.05);
        JSONObject jObj = new JSONObject();
        jObj.put("size", 2);
        jObj.put("outerStrokeWidth", 0);
        plotOptionsForLine.put("marker", (Object)jObj);
        jObj = new JSONObject();
        jObj.put("innerFillColor", (Object)"transparent");
        jObj.put("innerStrokeColor", (Object)"transparent");
        jObj.put("outerFillColor", (Object)"transparent");
        jObj.put("size", 1.5);
        plotOptionsForLine.put("hoveroptions", (Object)jObj);
        jObj = new JSONObject();
        jObj.put("selectedSeries", (Object)"strokeEnlarge");
        jObj.put("unselectedSeries", (Object)"saturate");
        plotOptionsForLine.put("legendHighlightEffect", (Object)jObj);
        plotOptionsForLine.put("line", (Object)constructChartTypeOptions(chartType, chart));
        return plotOptionsForLine;
    }

    /**
     * Normalizes chartType to one of six known names, defaulting to "bar", and stores that type's
     * options under the same name. E.g. an unknown "column" becomes "bar" and gets the bar options
     * for the chart.
     */
    public static JSONObject constructOptionsForChartType(String chartType, final String chart) throws Exception {
        final JSONObject plotOptionsForBar = new JSONObject();
        switch (chartType) {
            case "bar": {
                chartType = "bar";
                break;
            }
            case "pie": {
                chartType = "pie";
                break;
            }
            case "funnel": {
                chartType = "funnel";
                break;
            }
            case "pyramid": {
                chartType = "pyramid";
                break;
            }
            case "area": {
                chartType = "area";
                break;
            }
            case "scatter": {
                chartType = "scatter";
                break;
            }
            default: {
                chartType = "bar";
                break;
            }
        }
        plotOptionsForBar.put(chartType, (Object)constructChartTypeOptions(chartType, chart));
        return plotOptionsForBar;
    }

    /**
     * Per-type options. For bars and pies, the click handler name and spacing depend on the chart,
     * and each event value names a client-side handler. MOSTACTIVEUSERACCESSCOUNT and
     * PASSWORDDISTRIBUTION set an arrow cursor instead of a click handler. Bar charts not listed
     * here get an empty object.
     */
    public static JSONObject constructChartTypeOptions(final String chartType, final String chart) throws Exception {
        final JSONObject chartTypeOptionsJson = new JSONObject();
        if (chartType.equals("bar")) {
            if (chart.equals("PASSWORDREPORT")) {
                chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialogPasswordActivity"));
                chartTypeOptionsJson.put("interPadding", 0.07);
                chartTypeOptionsJson.put("maxBandWidth", 10);
            }
            else if (chart.equals("USERACTIVITY")) {
                chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialogUserActivity"));
                chartTypeOptionsJson.put("interPadding", 0.07);
                chartTypeOptionsJson.put("maxBandWidth", 10);
            }
            else if (chart.equals("PASSWORDDASHBOARD")) {
                chartTypeOptionsJson.put("multiColoring", true);
                chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialogPasswordDashBoard"));
                chartTypeOptionsJson.put("interPadding", 0);
                chartTypeOptionsJson.put("maxBandWidth", 200);
            }
            else if (chart.equals("CURRENTLYLOGGEDIN")) {
                chartTypeOptionsJson.put("multiColoring", true);
                chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialogCurrentlyLoggedIn"));
                chartTypeOptionsJson.put("interPadding", 0.2);
                chartTypeOptionsJson.put("maxBandWidth", 80);
            }
            else if (chart.equals("MOSTACCESSEDPASSWORDS")) {
                chartTypeOptionsJson.put("multiColoring", true);
                chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialogMostAccessedPassword"));
                chartTypeOptionsJson.put("interPadding", 0.2);
                chartTypeOptionsJson.put("maxBandWidth", 80);
            }
            else if (chart.equals("MOSTACTIVEUSERACCESSCOUNT")) {
                chartTypeOptionsJson.put("multiColoring", true);
                // This chart sets a cursor rather than a click handler.
                chartTypeOptionsJson.put("events", (Object)new JSONObject().put("cursor", (Object)"arrow"));
                chartTypeOptionsJson.put("interPadding", 0.2);
                chartTypeOptionsJson.put("maxBandWidth", 80);
            }
        }
        else if (chartType.equals("line")) {
            chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialog"));
        }
        else if (chartType.equals("area")) {
            chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialog"));
        }
        else if (chartType.equals("scatter")) {
            chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialog"));
        }
        else if (chartType.equals("pie")) {
            if (chart.equals("PASSWORDDISTRIBUTION")) {
                chartTypeOptionsJson.put("events", (Object)new JSONObject().put("cursor", (Object)"arrow"));
                chartTypeOptionsJson.put("innerRadius", (Object)"45%");
            }
            else if (chart.equals("ROLESCHART")) {
                chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialogForRoles"));
                chartTypeOptionsJson.put("innerRadius", (Object)"45%");
            }
            else if (chart.equals("NONCOMPLIANTPASSWORDS")) {
                chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialogForNonCompliantPasswords"));
                chartTypeOptionsJson.put("innerRadius", (Object)"50%");
                // 1.57 radians is about a quarter turn, so the angles from -1.57 to 1.57 draw a
                // half donut.
                chartTypeOptionsJson.put("startAngle", (Object)"-1.57");
                chartTypeOptionsJson.put("endAngle", (Object)"1.57");
            }
        }
        else if (chartType.equals("funnel")) {
            chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialog"));
        }
        else if (chartType.equals("pyramid")) {
            chartTypeOptionsJson.put("events", (Object)new JSONObject().put("click", (Object)"showChartDialog"));
        }
        return chartTypeOptionsJson;
    }

    /**
     * Linear gradient options: a y2 of 100 and a two-value color gamma.
     */
    public static JSONObject getGradientsForBar() throws Exception {
        final JSONObject gradientsForBar = new JSONObject();
        gradientsForBar.put("type", (Object)"linear");
        final JSONObject options = new JSONObject();
        final JSONObject linear = new JSONObject();
        linear.put("y2", 100);
        final JSONArray jArray = new JSONArray();
        jArray.put(0.4);
        jArray.put(0);
        linear.put("colorGamma", (Object)jArray);
        options.put("linear", (Object)linear);
        gradientsForBar.put("options", (Object)options);
        return gradientsForBar;
    }

    /**
     * The same for every chart: no title or subtitle and a fully transparent background (alpha 0).
     */
    public static JSONObject constructCanvasJson(String chart) throws Exception {
        JSONObject canvasJson = new JSONObject();
        canvasJson.put("subtitle", (Object)new JSONObject().put("show", false));
        canvasJson.put("title", (Object)new JSONObject().put("show", false));
        canvasJson.put("background", (Object)new JSONObject().put("alpha", 0));
        return canvasJson;
    }

    /**
     * Fixed legend color per operation. Names are compared against raw AuditConstants values, the
     * localized remote-connections message and some literal English labels. The first branch sets
     * the same value as the default, so logins, access requests and any unmatched name share one
     * color.
     */
    public static String getLegendColor(String type) throws Exception {
        String legendColor = "#A2CF37";
        if (type.equals(AuditConstants.userLoggedin) || type.equals(AuditConstants.passwordRequested)) {
            legendColor = "#A2CF37";
        }
        else if (type.equals(AuditConstants.userAuthenticationFailed) || type.equals(AuditConstants.passwordRetrieved) || type.equals("Unshared Passwords")) {
            legendColor = "#F35F62";
        }
        else if (type.equals(AuditConstants.userLoggedout) || type.equals(AuditConstants.passwordChanged) || type.equals("Password Policy Violation")) {
            legendColor = "#FDC006";
        }
        else if (type.equals(I18NUserUtil.getMsg("java.dashboardutils.RemoteConnections")) || type.equals(AuditConstants.accessForbidden) || "Expired Passwords".equals(type)) {
            legendColor = "#AF76F0";
        }
        else if (type.equals("Out Of Sync") || type.equals(AuditConstants.harmfulContentEntered)) {
            legendColor = "#008FFB";
        }
        return legendColor;
    }

    /**
     * Maps currentMonth - 12 (range -11 to 0) to the one-based month after the current one: -11
     * gives 2 through -1 giving 12, and 0 gives 1. Any other input gives 0.
     */
    public static int getStartMonth(int month) throws Exception {
        int startMonth = 0;
        switch (month) {
            case -11: {
                startMonth = Month.FEBRUARY.getValue();
                break;
            }
            case -10: {
                startMonth = Month.MARCH.getValue();
                break;
            }
            case -9: {
                startMonth = Month.APRIL.getValue();
                break;
            }
            case -8: {
                startMonth = Month.MAY.getValue();
                break;
            }
            case -7: {
                startMonth = Month.JUNE.getValue();
                break;
            }
            case -6: {
                startMonth = Month.JULY.getValue();
                break;
            }
            case -5: {
                startMonth = Month.AUGUST.getValue();
                break;
            }
            case -4: {
                startMonth = Month.SEPTEMBER.getValue();
                break;
            }
            case -3: {
                startMonth = Month.OCTOBER.getValue();
                break;
            }
            case -2: {
                startMonth = Month.NOVEMBER.getValue();
                break;
            }
            case -1: {
                startMonth = Month.DECEMBER.getValue();
                break;
            }
            case 0: {
                startMonth = Month.JANUARY.getValue();
                break;
            }
        }
        return startMonth;
    }

    /**
     * Localized month name for a unit key. 1 to 12 name the months directly, -11 to -1 name
     * February to December (n + 13), and 0 names January. Anything else gives the localized NONE
     * message.
     */
    public static String getMonth(int monthAbsolute) throws Exception {
        String month = null;
        switch (monthAbsolute) {
            case 12:
            case -1: {
                month = I18NUserUtil.getMsg("month.December");
                break;
            }
            case 1:
            case 0: {
                month = I18NUserUtil.getMsg("month.January");
                break;
            }
            case 11:
            case -2: {
                month = I18NUserUtil.getMsg("month.November");
                break;
            }
            case 10:
            case -3: {
                month = I18NUserUtil.getMsg("month.October");
                break;
            }
            case 9:
            case -4: {
                month = I18NUserUtil.getMsg("month.September");
                break;
            }
            case 8:
            case -5: {
                month = I18NUserUtil.getMsg("month.August");
                break;
            }
            case 7:
            case -6: {
                month = I18NUserUtil.getMsg("month.July");
                break;
            }
            case 6:
            case -7: {
                month = I18NUserUtil.getMsg("month.June");
                break;
            }
            case 5:
            case -8: {
                month = I18NUserUtil.getMsg("month.May");
                break;
            }
            case 4:
            case -9: {
                month = I18NUserUtil.getMsg("month.April");
                break;
            }
            case 3:
            case -10: {
                month = I18NUserUtil.getMsg("month.March");
                break;
            }
            case 2:
            case -11: {
                month = I18NUserUtil.getMsg("month.February");
                break;
            }
            default: {
                month = I18NUserUtil.getMsg("java.SendSupportFile.NONE");
                break;
            }
        }
        return month;
    }

    /**
     * Reverse of getMonth(int) for the localized names, returning 1 to 12; any other string,
     * including the Now, Today and This month labels, gives -1.
     */
    public static int getMonth(String month) throws Exception {
        int monthValue = -1;
        if (month.equals(I18NUserUtil.getMsg("month.January"))) {
            monthValue = Month.JANUARY.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.February"))) {
            monthValue = Month.FEBRUARY.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.March"))) {
            monthValue = Month.MARCH.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.April"))) {
            monthValue = Month.APRIL.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.May"))) {
            monthValue = Month.MAY.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.June"))) {
            monthValue = Month.JUNE.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.July"))) {
            monthValue = Month.JULY.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.August"))) {
            monthValue = Month.AUGUST.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.September"))) {
            monthValue = Month.SEPTEMBER.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.October"))) {
            monthValue = Month.OCTOBER.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.November"))) {
            monthValue = Month.NOVEMBER.getValue();
        }
        else if (month.equals(I18NUserUtil.getMsg("month.December"))) {
            monthValue = Month.DECEMBER.getValue();
        }
        return monthValue;
    }

    /**
     * Wraps a negative offset into the previous hour by adding 60: -11 gives 49 through -1 giving
     * 59. Other values give -1.
     */
    public static int getAbsoluteMinutes(int startingTimePoint) throws Exception {
        int mins = -1;
        switch (startingTimePoint) {
            case -11: {
                mins = 49;
                break;
            }
            case -10: {
                mins = 50;
                break;
            }
            case -9: {
                mins = 51;
                break;
            }
            case -8: {
                mins = 52;
                break;
            }
            case -7: {
                mins = 53;
                break;
            }
            case -6: {
                mins = 54;
                break;
            }
            case -5: {
                mins = 55;
                break;
            }
            case -4: {
                mins = 56;
                break;
            }
            case -3: {
                mins = 57;
                break;
            }
            case -2: {
                mins = 58;
                break;
            }
            case -1: {
                mins = 59;
                break;
            }
            default: {
                mins = -1;
                break;
            }
        }
        return mins;
    }

    /**
     * Wraps a negative offset into the previous day by adding 24, e.g. at hour 3 the offset 3 - 11
     * = -8 gives 16. Other values give -1.
     */
    public static int getAbsoluteHours(int startingTimePoint) throws Exception {
        int hours = -1;
        switch (startingTimePoint) {
            case -11: {
                hours = 13;
                break;
            }
            case -10: {
                hours = 14;
                break;
            }
            case -9: {
                hours = 15;
                break;
            }
            case -8: {
                hours = 16;
                break;
            }
            case -7: {
                hours = 17;
                break;
            }
            case -6: {
                hours = 18;
                break;
            }
            case -5: {
                hours = 19;
                break;
            }
            case -4: {
                hours = 20;
                break;
            }
            case -3: {
                hours = 21;
                break;
            }
            case -2: {
                hours = 22;
                break;
            }
            case -1: {
                hours = 23;
                break;
            }
            default: {
                hours = -1;
                break;
            }
        }
        return hours;
    }

    /**
     * Maps -10 to 0 to a day of the previous month counted back from its last day: 0 gives its
     * length, -1 one less, and so on. E.g. day 1 after a 31-day month: 1 - 11 = -10 gives 21. The
     * leap flag is taken from the current year. Other values give -1.
     */
    public static int getAbsoluteDays(int startingTimePoint) throws Exception {
        int days = -1;
        final Calendar cal = Calendar.getInstance();
        final int currentMonth = cal.get(2);
        final int currentYear = cal.get(1);
        final boolean isLeapYear = isLeapYear(currentYear);
        final int previousMonth = currentMonth - 1;
        final int numberOfDaysInPreviousMonth = getNumberOfDays(previousMonth, isLeapYear);
        switch (startingTimePoint) {
            case -10: {
                days = numberOfDaysInPreviousMonth - 10;
                break;
            }
            case -9: {
                days = numberOfDaysInPreviousMonth - 9;
                break;
            }
            case -8: {
                days = numberOfDaysInPreviousMonth - 8;
                break;
            }
            case -7: {
                days = numberOfDaysInPreviousMonth - 7;
                break;
            }
            case -6: {
                days = numberOfDaysInPreviousMonth - 6;
                break;
            }
            case -5: {
                days = numberOfDaysInPreviousMonth - 5;
                break;
            }
            case -4: {
                days = numberOfDaysInPreviousMonth - 4;
                break;
            }
            case -3: {
                days = numberOfDaysInPreviousMonth - 3;
                break;
            }
            case -2: {
                days = numberOfDaysInPreviousMonth - 2;
                break;
            }
            case -1: {
                days = numberOfDaysInPreviousMonth - 1;
                break;
            }
            case 0: {
                days = numberOfDaysInPreviousMonth;
                break;
            }
            default: {
                days = -1;
                break;
            }
        }
        return days;
    }

    /**
     * Adds 12 to offsets -10 to 0, e.g. month 1: 1 - 11 = -10 gives 2. getStartTimePoint never
     * passes -11 because months start at 1; other values give -1.
     */
    public static int getAbsoluteMonth(int startingTimePoint) throws Exception {
        int month = -1;
        switch (startingTimePoint) {
            case -10: {
                month = 2;
                break;
            }
            case -9: {
                month = 3;
                break;
            }
            case -8: {
                month = 4;
                break;
            }
            case -7: {
                month = 5;
                break;
            }
            case -6: {
                month = 6;
                break;
            }
            case -5: {
                month = 7;
                break;
            }
            case -4: {
                month = 8;
                break;
            }
            case -3: {
                month = 9;
                break;
            }
            case -2: {
                month = 10;
                break;
            }
            case -1: {
                month = 11;
                break;
            }
            case 0: {
                month = 12;
                break;
            }
            default: {
                month = -1;
                break;
            }
        }
        return month;
    }

    /**
     * Days in a zero-based month, Calendar numbering: 1 is February (29 when isLeapYear), 3, 5, 8
     * and 10 have 30, and every other value, including -1 and 12, gives 31.
     */
    public static int getNumberOfDays(int month, boolean isLeapYear) throws Exception {
        int numberOfDays = -1;
        switch (month) {
            case 3:
            case 5:
            case 8:
            case 10: {
                numberOfDays = 30;
                break;
            }
            case 1: {
                if (isLeapYear) {
                    numberOfDays = 29;
                    break;
                }
                numberOfDays = 28;
                break;
            }
            default: {
                numberOfDays = 31;
                break;
            }
        }
        return numberOfDays;
    }

    /**
     * Sums the days of zero-based months from startMonth up to endMonth exclusive, e.g. 2 to 5
     * gives 31 + 30 + 31 = 92. Returns 0 when startMonth is not below endMonth.
     */
    public static int getNumberOfDays(int currentDay, int startMonth, int endMonth, boolean isLeapYear) throws Exception {
        int numberOfDays = 0;
        for (int i = startMonth; i < endMonth; ++i) {
            numberOfDays += getNumberOfDays(i, isLeapYear);
        }
        return numberOfDays;
    }

    /**
     * Gregorian rule: divisible by 4 and not by 100, or divisible by 400.
     */
    public static boolean isLeapYear(int year) throws Exception {
        boolean isLeapYear = false;
        if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) {
            isLeapYear = true;
        }
        return isLeapYear;
    }

    /**
     * The same tooltip style for every chart: black background and border, white text, corner
     * radius 5.
     */
    public static JSONObject constructToolTipJson(String chart) throws Exception {
        JSONObject toolTip = new JSONObject();
        toolTip.put("backgroundColor", (Object)"#000");
        toolTip.put("borderRadius", (Object)"5");
        toolTip.put("borderStyle", (Object)"solid");
        toolTip.put("borderColor", (Object)"#000");
        toolTip.put("fontColor", (Object)"#fff");
        return toolTip;
    }

    /**
     * Reads the user's stored value for paramName from the configuration table, taking the first
     * matching row. Returns null when the user has no such entry.
     */
    public static String getTimeLineParamFromDB(Long userId, String paramName) throws Exception {
        String timeLineParamFromDB = null;
        Criteria cr1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), (Object)userId, 0);
        Criteria cr2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), (Object)paramName, 2);
        cr1 = cr1.and(cr2);
        DataObject dObj1 = PersistenceHandler.persistence.get("Ptrx_UserConfiguration", cr1);
        if (dObj1.containsTable("Ptrx_UserConfiguration")) {
            Row row = dObj1.getFirstRow("Ptrx_UserConfiguration");
            timeLineParamFromDB = (String)row.get("CONFVALUE");
        }
        return timeLineParamFromDB;
    }

    /**
     * Inserts a row when the user has no value for paramName, otherwise updates CONFVALUE on every
     * row matching the same user and key criteria.
     */
    public static void saveTimeLineParamForUser(Long userId, String paramName, String timeLineParam) throws Exception {
        Criteria cr1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), (Object)userId, 0);
        Criteria cr2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), (Object)paramName, 2);
        cr1 = cr1.and(cr2);
        DataObject dObj1 = PersistenceHandler.persistence.get("Ptrx_UserConfiguration", cr1);
        // An empty DataObject means the lookup found no row, so a new one is inserted with all
        // three columns.
        if (dObj1.isEmpty()) {
            Row row = new Row("Ptrx_UserConfiguration");
            row.set("USERID", (Object)userId);
            row.set("CONFKEY", (Object)paramName);
            row.set("CONFVALUE", (Object)timeLineParam);
            dObj1.addRow(row);
            PasstrixliteUtil.getROPersistenceBean().update(dObj1);
        }
        else if (dObj1.containsTable("Ptrx_UserConfiguration")) {
            final UpdateQuery query = (UpdateQuery) new UpdateQueryImpl("Ptrx_UserConfiguration");
            query.setCriteria(cr1);
            query.setUpdateColumn("CONFVALUE", (Object)timeLineParam);
            PasstrixliteUtil.getROPersistenceBean().update(query);
        }
    }

    /**
     * Turns a clicked timeline point into its start timestamp, formatted as yyyy-MM-dd
     * HH:mm:ss.SSS. timeLineValue is either a localized current-unit label or the x-axis value: a
     * minute, hour or day number, or a month name. A number later than the current one belongs to
     * the previous hour, day or month. Returns null when a number or date fails to parse, and also
     * for an unknown timeline.
     */
    public static String getStartTime(String timeLineParam, String timeLineValue) {
        try {
            DashBoardUtils.log.log(Level.FINEST, "inside getStartTime method");
            String startingTimeStamp = null;
            String myDate = "";
            final Calendar now = Calendar.getInstance();
            final int currentMonth = now.get(2);
            final int currentYear = now.get(1);
            final int currentDay = now.get(5);
            final int currentHour = now.get(11);
            final int currentMin = now.get(12);
            final DateFormat dateFormatTilMills = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            final DateFormat dateFormatTilMin = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            final DateFormat dateFormatTilHr = new SimpleDateFormat("yyyy-MM-dd HH");
            final DateFormat dateFormatTilDay = new SimpleDateFormat("yyyy-MM-dd");
            final DateFormat dateFormatTilMonth = new SimpleDateFormat("yyyy-MM");
            final DateFormat dateFormatTilMinInHour = new SimpleDateFormat("mm");
            Date date = new Date();
            final Long currentTimeInMills = now.getTimeInMillis();
            if (timeLineParam.equals("MINUTES")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.NOW"))) {
                    final int selectedMin = currentMin;
                    final int selectedHour = currentHour;
                    // Calendar months are zero-based and the built string needs 1 to 12.
                    int selectedMonth = currentMonth + 1;
                    final int selectedYear = currentYear;
                    final int selectedDay = currentDay;
                    // The numbers are not zero-padded, e.g. "9" instead of "09"; parsing and
                    // reformatting through the same pattern yields the padded timestamp.
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " + selectedHour + ":" + selectedMin + ":00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    final int selectedMin = Integer.parseInt(timeLineValue);
                    int selectedHour = currentHour;
                    // A minute later than the current minute lies in the previous hour; the hour
                    // -1 that results at midnight wraps to 23.
                    if (currentMin < selectedMin) {
                        selectedHour = currentHour - 1;
                    }
                    if (selectedHour < 0) {
                        selectedHour = 23;
                    }
                    int selectedMonth = currentMonth + 1;
                    int selectedYear = currentYear;
                    int selectedDay = currentDay;
                    // Hour 23 reached by wrapping past midnight belongs to the previous day. On
                    // day 1 that is the last day of the previous month, and in January the last
                    // day of December of the previous year.
                    if (currentHour == 0 && selectedHour == 23) {
                        if (currentDay == 1) {
                            if (currentMonth == 0) {
                                selectedMonth = 12;
                                --selectedYear;
                            }
                            else {
                                --selectedMonth;
                            }
                            // selectedMonth is one-based here, so selectedMonth - 1 is the
                            // zero-based index getNumberOfDays expects; e.g. stepping back into
                            // month 2 of a leap year gives day 29.
                            final boolean isLeapYear = isLeapYear(selectedYear);
                            selectedDay = getNumberOfDays(selectedMonth - 1, isLeapYear);
                        }
                        else {
                            --selectedDay;
                        }
                    }
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " + selectedHour + ":" + selectedMin + ":00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            else if (timeLineParam.equals("HOURS")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.NOW"))) {
                    final int selectedHour = currentHour;
                    final int selectedDay = currentDay;
                    int selectedMonth = currentMonth + 1;
                    final int selectedYear = currentYear;
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " + selectedHour + ":00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    final int selectedHour = Integer.parseInt(timeLineValue);
                    int selectedDay = currentDay;
                    int selectedMonth = currentMonth + 1;
                    int selectedYear = currentYear;
                    // An hour later than the current hour lies in the previous day, with the same
                    // month and year rollover as in the minutes branch.
                    if (currentHour < selectedHour) {
                        if (currentDay == 1) {
                            if (currentMonth == 0) {
                                selectedMonth = 12;
                                --selectedYear;
                            }
                            else {
                                --selectedMonth;
                            }
                            final boolean isLeapYear2 = isLeapYear(selectedYear);
                            selectedDay = getNumberOfDays(selectedMonth - 1, isLeapYear2);
                        }
                        else {
                            --selectedDay;
                        }
                    }
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " + selectedHour + ":00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            else if (timeLineParam.equals("DAYS")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.TODAY"))) {
                    final int selectedDay = currentDay;
                    int selectedMonth = currentMonth + 1;
                    final int selectedYear = currentYear;
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " 00:00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    final int selectedDay = Integer.parseInt(timeLineValue);
                    int selectedMonth = currentMonth + 1;
                    int selectedYear = currentYear;
                    // A day later than today lies in the previous month, and in January that is
                    // month 12 of the previous year. The day number itself is kept as given.
                    if (currentDay < selectedDay) {
                        --selectedMonth;
                        if (currentMonth == 0) {
                            selectedMonth = 12;
                            --selectedYear;
                        }
                    }
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " 00:00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            else if (timeLineParam.equals("MONTHS")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.ThisMonth"))) {
                    final int selectedMonth = currentMonth;
                    final int selectedYear = currentYear;
                    myDate = selectedYear + "-" + (selectedMonth + 1) + "-01 00:00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    // One-based month number from its localized name.
                    final int selectedMonth = getMonth(timeLineValue);
                    int selectedYear = currentYear;
                    // The zero-based current month is compared with the one-based selection, so
                    // any named month later in the year than the current one falls in last year.
                    // E.g. in May (index 4), June (6) gives last year and April (4) this year; in
                    // January (index 0) every named month is last year.
                    if (currentMonth == 0 || currentMonth < selectedMonth) {
                        selectedYear = currentYear - 1;
                    }
                    myDate = selectedYear + "-" + selectedMonth + "-01 00:00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            return startingTimeStamp;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Mirror of getStartTime that returns the last millisecond of the selected unit: :59.999 for a
     * minute, :59:59.999 for an hour, 23:59:59.999 for a day and the month's last day at
     * 23:59:59.999 for a month. The same rollover rules pick the hour, day, month and year.
     */
    public static String getEndTime(final String timeLineParam, final String timeLineValue) {
        try {
            DashBoardUtils.log.log(Level.FINEST, "inside getEndTime method");
            String endingTimeStamp = null;
            String myDate = "";
            final Calendar now = Calendar.getInstance();
            final int currentMonth = now.get(2);
            final int currentYear = now.get(1);
            final int currentDay = now.get(5);
            final int currentHour = now.get(11);
            final int currentMin = now.get(12);
            final DateFormat dateFormatTilMills = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            final DateFormat dateFormatTilMin = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            final DateFormat dateFormatTilHr = new SimpleDateFormat("yyyy-MM-dd HH");
            final DateFormat dateFormatTilDay = new SimpleDateFormat("yyyy-MM-dd");
            final DateFormat dateFormatTilMonth = new SimpleDateFormat("yyyy-MM");
            final DateFormat dateFormatTilMinInHour = new SimpleDateFormat("mm");
            Date date = new Date();
            final Long currentTimeInMills = now.getTimeInMillis();
            if (timeLineParam.equals("MINUTES")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.NOW"))) {
                    final int selectedMin = currentMin;
                    final int selectedHour = currentHour;
                    int selectedMonth = currentMonth + 1;
                    final int selectedYear = currentYear;
                    final int selectedDay = currentDay;
                    // The current minute ends at second 59.999, matching the inclusive end used by
                    // the other branches.
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " + selectedHour + ":" + selectedMin + ":59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    final int selectedMin = Integer.parseInt(timeLineValue);
                    int selectedHour = currentHour;
                    if (currentMin < selectedMin) {
                        selectedHour = currentHour - 1;
                    }
                    if (selectedHour < 0) {
                        selectedHour = 23;
                    }
                    int selectedMonth = currentMonth + 1;
                    int selectedYear = currentYear;
                    int selectedDay = currentDay;
                    // Same previous-day step as in getStartTime: hour 23 reached by wrapping past
                    // midnight belongs to the day before, across month and year ends.
                    if (currentHour == 0 && selectedHour == 23) {
                        if (currentDay == 1) {
                            if (currentMonth == 0) {
                                selectedMonth = 12;
                                --selectedYear;
                            }
                            else {
                                --selectedMonth;
                            }
                            final boolean isLeapYear = isLeapYear(selectedYear);
                            selectedDay = getNumberOfDays(selectedMonth - 1, isLeapYear);
                        }
                        else {
                            --selectedDay;
                        }
                    }
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " + selectedHour + ":" + selectedMin + ":59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            else if (timeLineParam.equals("HOURS")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.NOW"))) {
                    final int selectedHour = currentHour;
                    final int selectedDay = currentDay;
                    int selectedMonth = currentMonth + 1;
                    final int selectedYear = currentYear;
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " + selectedHour + ":59:59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    final int selectedHour = Integer.parseInt(timeLineValue);
                    int selectedDay = currentDay;
                    int selectedMonth = currentMonth + 1;
                    int selectedYear = currentYear;
                    if (currentHour < selectedHour) {
                        if (currentDay == 1) {
                            if (currentMonth == 0) {
                                selectedMonth = 12;
                                --selectedYear;
                            }
                            else {
                                --selectedMonth;
                            }
                            final boolean isLeapYear2 = isLeapYear(selectedYear);
                            selectedDay = getNumberOfDays(selectedMonth - 1, isLeapYear2);
                        }
                        else {
                            --selectedDay;
                        }
                    }
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " + selectedHour + ":59:59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            else if (timeLineParam.equals("DAYS")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.TODAY"))) {
                    final int selectedDay = currentDay;
                    int selectedMonth = currentMonth + 1;
                    final int selectedYear = currentYear;
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " 23:59:59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    final int selectedDay = Integer.parseInt(timeLineValue);
                    int selectedMonth = currentMonth + 1;
                    int selectedYear = currentYear;
                    if (currentDay < selectedDay) {
                        --selectedMonth;
                        if (currentMonth == 0) {
                            selectedMonth = 12;
                            --selectedYear;
                        }
                    }
                    myDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + " 23:59:59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            else if (timeLineParam.equals("MONTHS")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.ThisMonth"))) {
                    final int selectedMonth = currentMonth;
                    final int selectedYear = currentYear;
                    final boolean isLeapYear3 = isLeapYear(currentYear);
                    // currentMonth is still zero-based here, matching getNumberOfDays, while the
                    // string below adds 1.
                    final int numberOfDaysInSelectedMonth = getNumberOfDays(selectedMonth, isLeapYear3);
                    myDate = selectedYear + "-" + (selectedMonth + 1) + "-" + numberOfDaysInSelectedMonth + " 23:59:59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    final int selectedMonth = getMonth(timeLineValue);
                    int selectedYear = currentYear;
                    if (currentMonth == 0 || currentMonth < selectedMonth) {
                        selectedYear = currentYear - 1;
                    }
                    final boolean isLeapYear4 = isLeapYear(selectedYear);
                    // Converts the one-based month to zero-based for getNumberOfDays; e.g. month 2
                    // of a leap year ends on day 29.
                    final int numberOfDaysInSelectedMonth = getNumberOfDays(selectedMonth - 1, isLeapYear4);
                    myDate = selectedYear + "-" + selectedMonth + "-" + numberOfDaysInSelectedMonth + " 23:59:59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            return endingTimeStamp;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Works out the start and, for past units, the end timestamp of a clicked point by stepping
     * back from now in milliseconds. It then builds a query over all audit table columns, filtered
     * on operation and LASTACCESSEDTIME and ordered by that column, and has RelationalAPI generate
     * its SQL text. Exceptions are logged and not rethrown.
     */
    public static String getDetailsOfChartForTheSpecificTimePeriod(final String timeLineParam, final String timeLineValue, final String operationType) {
        String html_content = "";
        try {
            DashBoardUtils.log.log(Level.FINEST, "inside getDetailsOfChartForTheSpecificTimePeriod method");
            String startingTimeStamp = null;
            String endingTimeStamp = null;
            final Calendar now = Calendar.getInstance();
            // Unlike getStartTime and getEndTime, currentMonth here is already one-based.
            final int currentMonth = now.get(2) + 1;
            final int currentYear = now.get(1);
            final int currentDay = now.get(5);
            final int currentHour = now.get(11);
            final int currentMin = now.get(12);
            final DateFormat dateFormatTilMills = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            final DateFormat dateFormatTilMin = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            final DateFormat dateFormatTilHr = new SimpleDateFormat("yyyy-MM-dd HH");
            final DateFormat dateFormatTilDay = new SimpleDateFormat("yyyy-MM-dd");
            final DateFormat dateFormatTilMonth = new SimpleDateFormat("yyyy-MM");
            final DateFormat dateFormatTilMinInHour = new SimpleDateFormat("mm");
            Date date = new Date();
            final Long currentTimeInMills = now.getTimeInMillis();
            String timeTillCurrentTimeUnit = "";
            String myDate = "";
            if (timeLineParam.equals("MINUTES")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.NOW"))) {
                    timeTillCurrentTimeUnit = dateFormatTilMin.format(currentTimeInMills);
                    myDate = timeTillCurrentTimeUnit + ":00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    // Minutes back from now to the chosen minute, wrapping through the previous
                    // hour. E.g. at minute 10, value 50 gives 10 + 60 - 50 = 20 minutes back, and
                    // value 5 gives 65, reduced to 5.
                    int differenceInMinute = currentMin + 60 - Integer.parseInt(timeLineValue);
                    if (differenceInMinute > 60) {
                        differenceInMinute -= 60;
                    }
                    // The long literal makes the multiplication long before it is boxed.
                    final Long diffInMilliSecs = differenceInMinute * 60 * 1000L;
                    final Long selectedTimeInMillis = currentTimeInMills - diffInMilliSecs;
                    timeTillCurrentTimeUnit = dateFormatTilMin.format(selectedTimeInMillis);
                    myDate = timeTillCurrentTimeUnit + ":00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                    myDate = timeTillCurrentTimeUnit + ":59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            else if (timeLineParam.equals("HOURS")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.NOW"))) {
                    timeTillCurrentTimeUnit = dateFormatTilHr.format(currentTimeInMills);
                    myDate = timeTillCurrentTimeUnit + ":00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    // Same arithmetic for hours; e.g. at hour 3, value 20 gives 3 + 24 - 20 = 7
                    // hours back.
                    int differenceInHrs = currentHour + 24 - Integer.parseInt(timeLineValue);
                    if (differenceInHrs > 24) {
                        differenceInHrs -= 24;
                    }
                    final Long diffInMilliSecs = differenceInHrs * 60 * 60 * 1000L;
                    final Long selectedTimeInMillis = currentTimeInMills - diffInMilliSecs;
                    timeTillCurrentTimeUnit = dateFormatTilHr.format(selectedTimeInMillis);
                    myDate = timeTillCurrentTimeUnit + ":00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                    myDate = timeTillCurrentTimeUnit + ":59:59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            else if (timeLineParam.equals("DAYS")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.TODAY"))) {
                    timeTillCurrentTimeUnit = dateFormatTilDay.format(currentTimeInMills);
                    myDate = timeTillCurrentTimeUnit + " 00:00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    final int previousMonth = currentMonth - 1;
                    final boolean isLeapYear = isLeapYear(currentYear);
                    final int numberOfDaysInPreviousMonth = getNumberOfDays(previousMonth, isLeapYear);
                    int differenceInDays = currentDay + numberOfDaysInPreviousMonth - Integer.parseInt(timeLineValue);
                    if (differenceInDays > 24) {
                        differenceInDays -= 24;
                    }
                    final Long diffInMilliSecs = differenceInDays * 24 * 60 * 60 * 1000L;
                    final Long selectedTimeInMillis = currentTimeInMills - diffInMilliSecs;
                    timeTillCurrentTimeUnit = dateFormatTilDay.format(selectedTimeInMillis);
                    myDate = timeTillCurrentTimeUnit + " 00:00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                    myDate = timeTillCurrentTimeUnit + " 23:59:59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            else if (timeLineParam.equals("MONTHS")) {
                if (timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.ThisMonth"))) {
                    timeTillCurrentTimeUnit = dateFormatTilMonth.format(currentTimeInMills);
                    myDate = timeTillCurrentTimeUnit + "-01 00:00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                }
                else {
                    final int month = getMonth(timeLineValue) + 1;
                    if (month / 10 != 1) {
                    }
                    int differenceInMonths = currentMonth + 12 - month;
                    if (differenceInMonths > 12) {
                        differenceInMonths -= 12;
                    }
                    final boolean isLeapYear2 = isLeapYear(currentYear);
                    final int differenceInDays = getNumberOfDays(currentDay, month - 1, currentMonth - 1, isLeapYear2);
                    final Long diffInMilliSecs = differenceInDays * 24 * 60 * 60 * 1000L;
                    final Long selectedTimeInMillis = currentTimeInMills - diffInMilliSecs;
                    timeTillCurrentTimeUnit = dateFormatTilMonth.format(selectedTimeInMillis);
                    myDate = timeTillCurrentTimeUnit + "-01 00:00:00.000";
                    date = dateFormatTilMills.parse(myDate);
                    startingTimeStamp = dateFormatTilMills.format(date);
                    final int numberOfDaysInSelectedMonth = getNumberOfDays(month - 1, isLeapYear2);
                    myDate = timeTillCurrentTimeUnit + "-" + numberOfDaysInSelectedMonth + " 23:59:59.999";
                    date = dateFormatTilMills.parse(myDate);
                    endingTimeStamp = dateFormatTilMills.format(date);
                }
            }
            final String userAuditTableName = MSPUtil.getAuditTableName();
            final String recordedSessionTableName = MSPUtil.getRecordedSessionTableName();
            final SelectQuery UserAuditData = (SelectQuery)new SelectQueryImpl(new Table(userAuditTableName));
            UserAuditData.addSelectColumn(new Column(userAuditTableName, "*"));
            Criteria cr1 = null;
            Criteria cr2 = null;
            // "Remote Connections" is compared as a literal. For it, the recorded-session table is
            // joined on AUDITID and its AUDITID column selected, instead of an operation type ID
            // criterion.
            if (!operationType.equals("Remote Connections")) {
                cr1 = new Criteria(new Column(userAuditTableName, "OPERATIONTYPE"), (Object)AuditUtils.getAuditOperationTypeId(operationType), 0);
            }
            else {
                final Join newJoin = new Join(userAuditTableName, recordedSessionTableName, new String[] { "AUDITID" }, new String[] { "AUDITID" }, 1);
                UserAuditData.addJoin(newJoin);
                UserAuditData.addSelectColumn(new Column(recordedSessionTableName, "AUDITID"));
            }
            // Lower bound on LASTACCESSEDTIME from the start timestamp worked out above.
            cr2 = new Criteria(new Column(userAuditTableName, "LASTACCESSEDTIME"), (Object)startingTimeStamp, 4);
            // The end bound is added only for past units; for the current-unit labels
            // endingTimeStamp stays null and only the start bound applies.
            if (!timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.NOW")) && !timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.NOW")) && !timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.TODAY")) && !timeLineValue.equals(I18NUserUtil.getMsg("java.dashboardutils.ThisMonth"))) {
                final Criteria cr31 = new Criteria(new Column(userAuditTableName, "LASTACCESSEDTIME"), (Object)endingTimeStamp, 7);
                cr2 = cr2.and(cr31);
            }
            final Criteria cr4 = cr1.and(cr2);
            UserAuditData.setCriteria(cr4);
            // Entries are ordered by LASTACCESSEDTIME.
            final SortColumn lastAccessedTimeSorting = new SortColumn(userAuditTableName, "LASTACCESSEDTIME", true);
            UserAuditData.addSortColumn(lastAccessedTimeSorting);
            final RelationalAPI relapi = RelationalAPI.getInstance();
            // Generates the SQL text for the built query.
            relapi.getSelectSQL(UserAuditData);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            DashBoardUtils.log.log(Level.ALL, ex.getMessage(), ex);
        }
        return html_content;
    }

    /**
     * Closes quietly: null is ignored and a failing close is logged at INFO instead of thrown.
     */
    public static void closeDataSet(final DataSet dataSet) {
        try {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        catch (Exception e) {
            DashBoardUtils.log.log(Level.INFO, e.getMessage(), e);
        }
    }

    /**
     * Same quiet close for JDBC connections.
     */
    public static void closeConnection(final Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        }
        catch (Exception e) {
            DashBoardUtils.log.log(Level.INFO, e.getMessage(), e);
        }
    }

    /**
     * Collects the AUDITID of every recorded-session row. Returns null, not an empty list, when
     * the table has no rows.
     */
    public static ArrayList<Long> getRecordedSessionAuditIds() throws Exception {
        ArrayList<Long> recSessionAuditIds = null;
        final String recSessionTableName = MSPUtil.getRecordedSessionTableName();
        final DataObject dObj = PersistenceHandler.getObjects(recSessionTableName, null);
        if (dObj.containsTable(recSessionTableName)) {
            recSessionAuditIds = new ArrayList<>();
            final Iterator itr = dObj.getRows(recSessionTableName);
            while (itr.hasNext()) {
                final Row row = (Row) itr.next();
                final Long auditId = (Long)row.get("AUDITID");
                recSessionAuditIds.add(auditId);
            }
        }
        return recSessionAuditIds;
    }

    /**
     * Day of the month eleven days before today, so that day through today spans twelve days,
     * wrapping into the previous month through getAbsoluteDays. E.g. day 20 gives 9, and day 3
     * gives -8, which maps to the previous month's length minus 8.
     */
    public static int getTwelveDaysBefore(int currentDay, final int currentMonth, final int currentYear) throws Exception {
        int twelveDaysBefore = 0;
        final boolean isLeapYear = isLeapYear(currentYear);
        final int numberOfDaysInPreviousMonth = getNumberOfDays(currentMonth - 1, isLeapYear);
        twelveDaysBefore = currentDay - 11;
        // Zero is wrapped as well because there is no day 0: day 11 gives 0, which maps to the
        // previous month's last day.
        if (twelveDaysBefore <= 0) {
            twelveDaysBefore = getAbsoluteDays(twelveDaysBefore);
        }
        return twelveDaysBefore;
    }

    /**
     * Converts Calendar's zero-based month to 1 to 12.
     */
    public static int getMonthFromCalendarMonth(final int calendarMonth) throws Exception {
        return calendarMonth + 1;
    }

    /**
     * Reads this organization's stored dashboard counts. DATA holds the JSON string of counts and
     * TIME the timestamp of the last store. The organization ID comes from MSPUtil's thread-local
     * value and is parsed as a long, and any failure there or in the lookup gives an empty result.
     * When nothing is stored it asks AuditUtils to store dashboard audit data but still returns
     * empty, so the caller handles this call as a first load.
     */
    public static JSONObject getStoredAuditData() {
        DashBoardUtils.log.log(Level.FINEST, "getStoredAuditData - Method to get audit from PTRX_DASHBOARDINFO table for Dashboard loading");
        JSONObject resultJSON = new JSONObject();
        try {
            final Long orgID = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
            final Criteria mspCriteria = new Criteria(new Column("Ptrx_DashboardInfo", "ORGANIZATIONID"), orgID, 0);
            final DataObject resultObj = PersistenceHandler.getObjects("Ptrx_DashboardInfo", mspCriteria);
            if (resultObj.containsTable("Ptrx_DashboardInfo")) {
                final Row resultRow = resultObj.getFirstRow("Ptrx_DashboardInfo");
                resultJSON.put("DATA", resultRow.get("DASHBOARD_DATA"));
                resultJSON.put("TIME", resultRow.get("TIMESTAMP"));
            }
            // Only an empty result triggers the store request; a found row is returned unchanged.
            if (resultJSON.length() == 0) {
                AuditUtils.storeAuditDataForDashboard("", "", false);
            }
        }
        catch (Exception ex) {
            DashBoardUtils.log.log(Level.SEVERE, "Exception in getting stored audit data", ex);
            resultJSON = new JSONObject();
        }
        return resultJSON;
    }

    /**
     * Parses the stored JSON into a map from key to per-unit count object. Every top-level value
     * must be a JSON object. On any failure the whole result is empty, so
     * getPasswordOrUserActivityData counts the full twelve-month window afresh.
     */
    public static HashMap<String, JSONObject> parseCountFromResultJSON(final String resultString) {
        HashMap<String, JSONObject> resultMap = new HashMap<String, JSONObject>();
        try {
            DashBoardUtils.log.log(Level.FINEST, "parseCountFromResultJSON - Parsing the JSON String from PTRX_DASHBOARDINFO table");
            final JSONObject resultJSON = new JSONObject(resultString);
            final Iterator itr = resultJSON.keys();
            while (itr.hasNext()) {
                final String key = (String) itr.next();
                // A non-object value throws ClassCastException here, which the catch below turns
                // into an empty map.
                final JSONObject value = (JSONObject)resultJSON.get(key);
                resultMap.put(key, value);
            }
        }
        catch (Exception ex) {
            resultMap = new HashMap<String, JSONObject>();
            DashBoardUtils.log.log(Level.SEVERE, "Exception in parsing the stored audit count", ex);
        }
        return resultMap;
    }

    /**
     * Removes the month keys lastUpdatedMonth through currentMonth, inclusive, from every
     * non-empty map in the list, so the fresh counts added later replace those months. The maps
     * are changed in place. When the start is above the end nothing is removed.
     */
    public static void removeOldAuditCounts(final List<HashMap> mapList, final int lastUpdatedMonth, final int currentMonth) {
        DashBoardUtils.log.log(Level.FINEST, "removeOldAuditCounts - Method to remove old audit count from the map obtained from DB");
        try {
            final Long startRange = (long)lastUpdatedMonth;
            final Long endRange = (long)currentMonth;
            final Iterator mapIterator = mapList.listIterator();
            while (mapIterator.hasNext()) {
                final HashMap<Long, Integer> removeMap = (HashMap<Long, Integer>)mapIterator.next();
                if (!removeMap.isEmpty()) {
                    // The loop counter is a Long so containsKey and remove match the maps' Long
                    // keys.
                    for (Long removeRange = startRange; removeRange <= endRange; ++removeRange) {
                        if (removeMap.containsKey(removeRange)) {
                            removeMap.remove(removeRange);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            DashBoardUtils.log.log(Level.SEVERE, "Exception in removing stored audit count", ex);
        }
    }

    /**
     * Groups operation types per series: every login variant shares one group for USERACTIVITY,
     * and each other operation has its own group.
     */
    public static List<List<String>> getNewOperationTypeForChart(final String chart) throws Exception {
        final List<List<String>> operationsTypeList = new ArrayList<List<String>>();
        if ("PASSWORDREPORT".equals(chart)) {
            List<String> innerList = new ArrayList<String>();
            innerList.add(AuditConstants.passwordRetrieved);
            operationsTypeList.add(innerList);
            innerList = new ArrayList<String>();
            innerList.add(AuditConstants.passwordChanged);
            operationsTypeList.add(innerList);
            innerList = new ArrayList<String>();
            innerList.add(AuditConstants.passwordRequested);
            operationsTypeList.add(innerList);
            innerList = new ArrayList<String>();
            innerList.add(I18NUserUtil.getMsg("java.dashboardutils.RemoteConnections"));
            operationsTypeList.add(innerList);
        }
        else if ("USERACTIVITY".equals(chart)) {
            // All seven login variants are counted as one series.
            List<String> innerList = new ArrayList<String>(8);
            innerList.add(AuditConstants.userLoggedin);
            innerList.add(AuditConstants.userLoggedinPMP);
            innerList.add(AuditConstants.userLoggedinAD);
            innerList.add(AuditConstants.userLoggedinLDAP);
            innerList.add(AuditConstants.userLoggedinRadius);
            innerList.add(AuditConstants.userLoggedinSmartCard);
            innerList.add(AuditConstants.userLoggedinSAML);
            operationsTypeList.add(innerList);
            innerList = new ArrayList<String>();
            innerList.add(AuditConstants.userLoggedout);
            operationsTypeList.add(innerList);
            innerList = new ArrayList<String>();
            innerList.add(AuditConstants.userAuthenticationFailed);
            operationsTypeList.add(innerList);
            innerList = new ArrayList<String>();
            innerList.add(AuditConstants.accessForbidden);
            operationsTypeList.add(innerList);
            innerList = new ArrayList<String>();
            innerList.add(AuditConstants.harmfulContentEntered);
            operationsTypeList.add(innerList);
        }
        return operationsTypeList;
    }

    /**
     * Adds each count in the JSON to the map under the same numeric key, starting from 0 for new
     * keys; e.g. map {3:10} and {"3":4, "4":2} give {3:14, 4:2}. Keys must parse as long, or
     * NumberFormatException is thrown.
     */
    public static void addNewDataFromJson(final HashMap<Long, Integer> mapToAddData, final JSONObject timeLineJson) {
        final Iterator timelineItr = timeLineJson.keys();
        while (timelineItr.hasNext()) {
            final Long timeKey = Long.parseLong((String)timelineItr.next());
            final Integer count = timeLineJson.getInt(String.valueOf(timeKey));
            final int existingCount = mapToAddData.getOrDefault(timeKey, 0);
            mapToAddData.put(timeKey, count + existingCount);
        }
    }

    /**
     * Parses "start_end", each part a yyyy-MM-dd date, and moves the end forward one day to the
     * next midnight so the range includes the whole end day. A start equal to the end yields a
     * one-day range, and a start after it throws IllegalArgumentException.
     */
    public static Date[] getDateRangeFromTimeLine(final String timeLine) throws Exception {
        final String[] splitTimeLine = timeLine.split("_");
        final Date[] dateRange = new Date[2];
        dateRange[0] = getDateTimeFromString(splitTimeLine[0]);
        dateRange[1] = getDateTimeFromString(splitTimeLine[1]);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateRange[1]);
        // Calendar field 5 (DAY_OF_MONTH) rolls over month and year ends when adding a day.
        calendar.add(5, 1);
        dateRange[1] = calendar.getTime();
        // With the end already moved forward a day, only a start after the chosen end date fails
        // this check.
        if (!dateRange[0].before(dateRange[1])) {
            throw new IllegalArgumentException("End date lesser than Start date");
        }
        return dateRange;
    }

    /**
     * Midnight at the start of the given yyyy-MM-dd date in the default time zone; a string in
     * another form makes parse throw.
     */
    public static Date getDateTimeFromString(String stringDate) throws Exception {
        stringDate += " 00:00:00";
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date date = dateFormat.parse(stringDate);
        return date;
    }

    /**
     * First of the twelve unit keys, eleven units before the current one, wrapped through the
     * getAbsolute* helpers when it falls below the first unit; e.g. hour 3 gives 3 - 11 = -8,
     * mapped to 16. Unknown timelines give 0.
     */
    public static int getStartTimePoint(final String timeLineParam) throws Exception {
        final Calendar now = Calendar.getInstance();
        int startingTimePoint = 0;
        if ("MINUTES".equals(timeLineParam)) {
            final int min = now.get(12);
            startingTimePoint = min - 11;
            if (startingTimePoint < 0) {
                startingTimePoint = getAbsoluteMinutes(startingTimePoint);
            }
        }
        else if ("HOURS".equals(timeLineParam)) {
            final int hour = now.get(11);
            startingTimePoint = hour - 11;
            if (startingTimePoint < 0) {
                startingTimePoint = getAbsoluteHours(startingTimePoint);
            }
        }
        else if ("DAYS".equals(timeLineParam)) {
            final int day = now.get(5);
            startingTimePoint = day - 11;
            // Days and months start at 1, so an offset of 0 also wraps; minutes and hours start at
            // 0 and wrap only when negative.
            if (startingTimePoint <= 0) {
                startingTimePoint = getAbsoluteDays(startingTimePoint);
            }
        }
        else if ("MONTHS".equals(timeLineParam)) {
            final int month = now.get(2) + 1;
            startingTimePoint = month - 11;
            if (startingTimePoint <= 0) {
                startingTimePoint = getAbsoluteMonth(startingTimePoint);
            }
        }
        return startingTimePoint;
    }


}
