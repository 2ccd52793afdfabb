/*
 * Builds JSON for schedule settings screens: schedule option and type lists, padded hour, minute
 * and day choices, and a report's current schedule. getScheduledetails is the main path. It fills
 * the caller's menuDetails object in place, first with report format flags and time choices from
 * getMailReportFormat and getServerandCurrtime, then with either the saved schedule read through
 * the scheduler API or defaults. getJSONObjectArray builds every dropdown list here, and each item
 * carries value, dispVal and selected.
 */
package com.adventnet.passtrix.schedule;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleClientUtils {
    private static final Logger LOGGER = Logger.getLogger(ScheduleClientUtils.class.getName());

    /**
     * Walks the framework scheduler's schedule mapping and emits one object for each key not in
     * skipSchedules, which must not be null. Each object holds the localized name under schName,
     * or the raw display name when lookup throws. It also holds the context value under value, and
     * the status flag under a property named by the map key itself.
     */
    public static JSONArray getScheduleOptions(List<String> skipSchedules) {
        JSONArray schOptions = new JSONArray();
        com.manageengine.passtrix.framework.scheduler.ScheduleConstants.SCHEDULE_DETAILS_MAPPING.forEach((key, value) -> {
            if (true == !skipSchedules.contains(key)) {
                JSONObject buildJson = new JSONObject();
                com.manageengine.passtrix.framework.scheduler.ScheduleTimeContext timeContext = value;
                try {
                    buildJson.put("schName", I18NUserUtil.getMsg(timeContext.getDisplayName()));
                } catch (Exception excp) {
                    LOGGER.log(Level.INFO, excp.getMessage());
                    buildJson.put("schName", timeContext.getDisplayName());
                }
                buildJson.put("value", timeContext.getValue());
                buildJson.put(key, timeContext.getStatus());
                schOptions.put(buildJson);
            }
        });
        return schOptions;
    }

    public static JSONArray getScheduleOptions() {
        // An empty list skips nothing, so every mapped option is returned.
        return getScheduleOptions(new ArrayList());
    }

    /**
     * Writes into menuDetails rather than returning. status is true only when every step succeeds.
     * On any exception, status is false and the message is stored, while keys written before the
     * failure stay in place.
     */
    public static void getScheduledetails(final Map<String, Object> params, final JSONObject menuDetails) {
        Long instanceID = new Long(0);//NO I18N
        String grpId = "1";//NO I18N
        try {
            // A missing reportType becomes a single space, so GroupId becomes " _ID".
            String reportType = params.containsKey("reportType") ? (String) params.get("reportType") : " ";//NO I18N
            menuDetails.put("reportType", reportType);//NO I18N
            final String repID = new StringBuilder().append(reportType).append("_ID").toString();//NO I18N
            menuDetails.put("GroupId", repID);//NO I18N
            final Boolean isFromViewSch = params.containsKey("isFromViewSch") ? Boolean.parseBoolean((String) params.get("isFromViewSch")) : false;//NO I18N
            menuDetails.put("isFromViewSch", isFromViewSch);//NO I18N

            // In MSP mode outside an org thread, the report is keyed per org: reportType "X" with
            // orgIdStr "5" gives "X_5". This key, not reportType, drives the format and schedule
            // lookups.
            final String orgReportType = (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) ? reportType + "_" + params.get("orgIdStr") : reportType;//NO I18N
            menuDetails.put("title", new Object[]{ScheduleUtiles.getTitle(reportType)});//NO I18N
            getMailReportFormat(orgReportType, menuDetails);

            final JSONObject time = getServerandCurrtime(false);
            time.keys().forEachRemaining(key -> {
                menuDetails.put(key, time.get(key));
            });
            final boolean isScheduleAvailable = PMPNotificationUtils.isNextReportScheduleAvailable(orgReportType);
            final String schName = new StringBuilder().append(orgReportType).append("_Schedule_Notification").toString();//NO I18N
            final Timestamp schTime = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByScheduleName(schName);

            // Saved schedule data is merged only when a next schedule exists and the scheduler
            // holds a time for the derived name. If the instance ID comes back null, neither
            // schedule data nor isScheduleAvailable is written.
            if (isScheduleAvailable && schTime != null) {

                instanceID = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(schName);
                if (instanceID != null) {
                    final JSONObject schdata = ScheduleUtiles.getcurrentSchedule(instanceID, orgReportType, reportType, grpId);
                    schdata.keys().forEachRemaining(key -> {
                        menuDetails.put(key, schdata.get(key));
                    });
                    menuDetails.put("isScheduleAvailable", isScheduleAvailable);//NO I18N
                }
            } else {
                // With no schedule, the form defaults to Days, with unpadded day-of-month choices
                // 1 to 28 and day 1 selected.
                menuDetails.put("isScheduleAvailable", false);//NO I18N
                menuDetails.put("selectedoption", "Days");//NO I18N
                menuDetails.put("daysOfMonth", getJSONObjectArray(1, 28, 1, false, 1));//NO I18N
                menuDetails.put("currentstatus", ScheduleUtiles.getMsg("jsp.resources.passwordreset.PasswordRotation.Schedule_not_configured"));//NO I18N
                menuDetails.put("nextsch", ScheduleUtiles.getMsg("jsp.resources.passwordreset.PasswordRotation.No_Schedule_configured_for_this_report"));//NO I18N
            }
            menuDetails.put("status", true);//NO I18N
        } catch (Exception exception) {
            menuDetails.put("status", false);//NO I18N
            menuDetails.put("message", exception.getMessage());//NO I18N

            LOGGER.log(Level.SEVERE, "Exception while getting scheduleName : ", exception);
        }
    }

    /**
     * The three flags are mutually exclusive, and ISO27001Requirement93 also counts as PDF.
     * Exceptions reach the catch in getScheduledetails.
     */
    private static void getMailReportFormat(final String orgReportType, final JSONObject menuDetails) throws Exception {
        final String reportFormat = PMPReportUtils.getReportFormatType(orgReportType);
        menuDetails.put("reportFormat", reportFormat);
        final boolean isPdf = "pdf".equals(reportFormat) || "ISO27001Requirement93".equals(reportFormat);//NO I18N
        menuDetails.put("isPdf", isPdf);
        final boolean isXls = "xls".equals(reportFormat);//NO I18N
        menuDetails.put("isXls", isXls);
        final boolean isBoth = "both".equals(reportFormat);//NO I18N
        menuDetails.put("isBoth", isBoth);
    }

    /**
     * With server true, returns the current time as two-digit strings, so 9:05 gives hrs "09" and
     * min "05". Otherwise returns hour and minute dropdown lists preselected at the next
     * five-minute slot.
     */
    public static JSONObject getServerandCurrtime(boolean server) {
        final JSONObject time = new JSONObject();
        final Calendar cal = new GregorianCalendar();
        int currMin = cal.get(Calendar.MINUTE);
        int currHrs = cal.get(Calendar.HOUR_OF_DAY);

        if (server) {
            String orgh = "" + currHrs;//NO I18N
            String orgm = "" + currMin;//NO I18N
            if (orgh.length() == 1) {
                orgh = "0" + orgh;//NO I18N
            }
            if (orgm.length() == 1) {
                orgm = "0" + orgm;//NO I18N
            }
            time.put("hrs", orgh);//NO I18N
            time.put("min", orgm);//NO I18N

        } else {
            // Round up to the next 5-minute slot, rolling over to the next hour when needed
            currHrs = (currMin >= 55) ? ((currHrs + 1) % 24) : (currHrs % 24);
            // The slot always advances, even on an exact multiple: 10:35 and 10:37 both select
            // 10:40, and 23:57 rolls to hour 0, minute 0.
            currMin = (currMin >= 55) ? 0 : (((currMin / 5) + 1) * 5) % 60;
            time.put("hours", getJSONObjectArray(0, 23, 1, true, currHrs));//NO I18N
            time.put("minutes", getJSONObjectArray(0, 55, 5, true, currMin));//NO I18N
        }
        return time;
    }

    /**
     * The entries come from a HashMap, so their order in the returned array is not fixed.
     */
    public static JSONArray getScheduletypes() {
        final HashMap<String, Integer> schetypes = new HashMap<>();
        schetypes.put("Days", 1);//NO I18N
        schetypes.put("Monthly", 2);//NO I18N
        schetypes.put("Once", 3);//NO I18N
        schetypes.put("Never", 4);//NO I18N
        final JSONArray content = new JSONArray();
        schetypes.forEach((key, value) -> {
            final JSONObject test = new JSONObject();
            test.put("schname", key);//NO I18N
            test.put("id", value);//NO I18N
            content.put(test);
        });
        return content;
    }

    /**
     * Steps from start to end inclusive by dif, which must be positive for the loop to end. value
     * gets a leading zero below 10, and dispVal gets one only when appendZero is set. selected
     * marks the item equal to selVal; for example, index 5 with appendZero false gives value "05"
     * and dispVal "5".
     */
    public static JSONArray getJSONObjectArray(int start, int end, int dif, final boolean appendZero, final int selVal) {
        final JSONArray arr = new JSONArray();
        for (int index = start; index <= end; index = index + dif) {

            JSONObject obj = new JSONObject();
            String value = (index < 10) ? "0" + index : "" + index;//NO I18N
            String dispVal = appendZero ? value : "" + index;//NO I18N
            boolean selected = index == selVal;
            obj.put("value", value);//NO I18N
            obj.put("dispVal", dispVal);//NO I18N
            obj.put("selected", selected);//NO I18N
            arr.put(obj);

        }

        return arr;
    }
}
