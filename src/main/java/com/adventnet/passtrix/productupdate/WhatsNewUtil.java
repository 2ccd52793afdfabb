/*
 * Builds the "what's new" data from the Ptrx_UpgradeInformation table and the WhatsNewInfo
 * constants, with getRecentUpdate as the entry point. getUpgradeInfo finds the record with the
 * highest upgraded version, then reads all upgrades on that same day and reports the one with the
 * lowest upgraded version. With upgrade history, feature entries from a computed lower bound
 * upward are split into "latest" and "oldest" groups, and older builds get install dates. Without
 * history, entries within VERSION_LIMIT of the running build go into "latest". Webinar updates are
 * attached in both cases.
 */
package com.adventnet.passtrix.productupdate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPWebAPIRequestMethods;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.utils.DateUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class WhatsNewUtil {
    private static final Logger LOG = com.adventnet.passtrix.fw.logging.Logger.getLogger(WhatsNewUtil.class.getName());
    private static final String DATE_FORMAT_FULL = "yyyy-MM-dd";
    private static final String DATE_FORMAT_DISPLAY = "MMM d, yyyy";
    /**
     * Appended to a yyyy-MM-dd date so that the timestamp range covers that whole day inclusively.
     */
    private static final String TIME_START = " 00:00:00.000";
    private static final String TIME_END = " 23:59:59.999";
    private static final String IS_UPGRADE_INFO = "isUpgradeInfo";
    private static final String UPGRADE_DATA = "upgradeData";
    private static final String WEBINAR_UPDATES = "WebinarUpdates";
    private static final String LATEST_GROUP = "latest";
    private static final String OLDEST_GROUP = "oldest";
    /**
     * Builds subtracted in getNextMajor before rounding down to a hundred.
     */
    private static final int MAJOR_VERSION_INCREMENT = 900;
    /**
     * Builds subtracted from the running build number before rounding down; this sets how far back
     * the no-history list reaches.
     */
    private static final int VERSION_LIMIT = 500;

    public static JSONObject getUpgradeInfo() throws Exception {
        JSONObject upgradeInfo = new JSONObject();
        DataObject latestUpgrade = getLatestUpgradeRecord();
        // An empty table yields only isUpgradeInfo=false, with no version fields.
        if (latestUpgrade.isEmpty()) {
            upgradeInfo.put(IS_UPGRADE_INFO, false);
            return upgradeInfo;
        }

        Row latestRow = latestUpgrade.getFirstRow("Ptrx_UpgradeInformation");
        String upgradeDate = DateUtil.formatDate(latestRow.getTimestamp("UPGRADED_TIME"), DATE_FORMAT_FULL);

        // Example: if that day holds rows 8300→8310 and 8310→8400, the ascending sort makes the
        // first row 8300→8310. That reports previousVersion 8300 and upgradedVersion 8310.
        DataObject upgradesOnDate = getUpgradesOnDate(upgradeDate);
        Row firstUpgradeRow = upgradesOnDate.getFirstRow("Ptrx_UpgradeInformation");

        upgradeInfo.put(IS_UPGRADE_INFO, true);
        upgradeInfo.put(WhatsNewConstant.PREVISION_VERSION, firstUpgradeRow.getString("PREVIOUS_VERSION"));
        upgradeInfo.put(WhatsNewConstant.UPGRADED_VERSION, firstUpgradeRow.getString("UPGRADED_VERSION"));
        upgradeInfo.put(WhatsNewConstant.UPDATION_TIME, DateUtil.formatDate(firstUpgradeRow.getTimestamp("UPGRADED_TIME"), DATE_FORMAT_DISPLAY));

        return upgradeInfo;
    }

    /**
     * Returns the reported upgraded version, or 0 when there is no history or when any lookup or
     * number parsing fails; failures are logged only at FINE.
     */
    public static Long getLatestUpdateStartVersion() {
        try {
            JSONObject upgradeInfo = getUpgradeInfo();
            if (upgradeInfo.getBoolean(IS_UPGRADE_INFO)) {
                return Long.parseLong(upgradeInfo.getString(WhatsNewConstant.UPGRADED_VERSION));
            }
        } catch (Exception e) {
            LOG.log(Level.FINE, "Exception while fetching latest update start version", e);
        }
        return 0L;
    }

    public static JSONObject getRecentUpdate() throws Exception {
        JSONObject result = getUpgradeInfo();
        // Webinar updates are added before branching, so both the upgrade and the default payloads
        // carry them.
        result.put(WEBINAR_UPDATES, PMPWebAPIRequestMethods.getMeTrackUpdates());

        if (result.getBoolean(IS_UPGRADE_INFO)) {
            processUpgradeBasedUpdates(result);
        } else {
            processDefaultUpdates(result);
        }

        return result;
    }

    private static void processUpgradeBasedUpdates(JSONObject result) throws Exception {
        long previousVersion = Long.parseLong(result.getString(WhatsNewConstant.PREVISION_VERSION));
        // Example: previousVersion 8400 gives nextMajor 7500, so upgrade rows with versions 7500
        // through 8400 are loaded for dating entries.
        long nextMajor = getNextMajor(previousVersion);
        // nextMajor lies below previousVersion, so it is the lower bound of the range
        DataObject upgradeData = getUpgradeObjectByRange(nextMajor, previousVersion);

        HashMap<String, List<Map<Object, Object>>> upgradeMap = buildUpgradeDataMap(previousVersion, nextMajor, upgradeData);
        result.put(UPGRADE_DATA, upgradeMap);
    }

    private static void processDefaultUpdates(JSONObject result) {
        HashMap<String, List<Map<Object, Object>>> upgradeData = new HashMap<>();
        WhatsNewInfo[] whatsNewInfos = WhatsNewInfo.values();

        List<Map<Object, Object>> latestUpdates = new ArrayList<>();
        // Example: running build 8560 gives (8560 - 500) / 100 * 100 = 8000, so every entry from
        // build 8000 upward is listed, newest first. buildNumber must be non-null here.
        int startIndex = ((StandAloneUtils.buildNumber.intValue() - VERSION_LIMIT) / 100) * 100;

        // Walking backward stops at the first older entry, which relies on the constants being in
        // ascending build order.
        for (int i = whatsNewInfos.length - 1; i >= 0 && whatsNewInfos[i].getBuildNo() >= startIndex; i--) {
            latestUpdates.add(createDataMap(whatsNewInfos[i], null));
        }

        upgradeData.put(LATEST_GROUP, latestUpdates);
        result.put(UPGRADE_DATA, upgradeData);
    }

    private static HashMap<String, List<Map<Object, Object>>> buildUpgradeDataMap(long previousVersion, long nextMajor, DataObject upgradeDataObject) throws Exception {
        HashMap<String, List<Map<Object, Object>>> upgradeData = new HashMap<>();
        WhatsNewInfo[] whatsNewInfos = WhatsNewInfo.values();

        for (int i = whatsNewInfos.length - 1; i >= 0 && whatsNewInfos[i].getBuildNo() >= nextMajor; i--) {
            WhatsNewInfo info = whatsNewInfos[i];
            // Example with previousVersion 8400: builds 8500 and later go to latest, and 8400 and
            // earlier go to oldest. Entries below nextMajor are never reached.
            String groupKey = determineGroupKey(info.getBuildNo(), previousVersion);
            String date = getUpgradeDate(info.getBuildNo(), upgradeDataObject, groupKey);

            // A group key exists only once an entry lands in it, so "latest" is absent when no
            // feature is newer than the previous version.
            upgradeData.putIfAbsent(groupKey, new ArrayList<>());
            upgradeData.get(groupKey).add(createDataMap(info, date));
        }
        return upgradeData;
    }

    private static String determineGroupKey(long buildNo, long previousVersion) {
        // A build equal to the previous version counts as already installed.
        return buildNo > previousVersion ? LATEST_GROUP : OLDEST_GROUP;
    }

    private static String getUpgradeDate(long buildNo, DataObject upgradeDataObject, String groupKey) throws DataAccessException {
        // Only oldest entries get a date, taken from the row whose upgraded version equals the
        // entry's build exactly. For example, 8310 entries stay undated if the system jumped from
        // 8300 to 8400. Lookup errors are logged and give null.
        if (OLDEST_GROUP.equals(groupKey) && upgradeDataObject.containsTable("Ptrx_UpgradeInformation")) {
            try {
                Criteria criteria = new Criteria(Column.getColumn("Ptrx_UpgradeInformation", "UPGRADED_VERSION"), buildNo, QueryConstants.EQUAL);
                Row row = upgradeDataObject.getRow("Ptrx_UpgradeInformation", criteria);
                if (row == null) {
                    return null;
                }

                Timestamp timestamp = row.getTimestamp("UPGRADED_TIME");
                DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_DISPLAY);
                return dateFormat.format(timestamp);
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Error getting upgrade date for build: " + buildNo, e);
            }
        }
        return null;
    }

    private static Map<Object, Object> createDataMap(WhatsNewInfo info, String date) {
        Map<Object, Object> dataMap = new HashMap<>();
        dataMap.put(WhatsNewConstant.TITLE, info.getTitle());
        dataMap.put(WhatsNewConstant.DESCRIPTION, info.getDescription());
        dataMap.put(WhatsNewConstant.RELASE_NOTE, info.getReleaseNote());
        dataMap.put(WhatsNewConstant.HELP, info.getHelpLink());
        dataMap.put(WhatsNewConstant.BUILD_NO, info.getBuildNo());
        // The date key is left out rather than set to null, so undated entries simply lack it.
        if (date != null) {
            dataMap.put(WhatsNewConstant.DATE, date);
        }
        return dataMap;
    }

    /**
     * Sorting by version descending and limiting to one row returns the highest upgraded version,
     * which is not necessarily the most recent upgrade time.
     */
    private static DataObject getLatestUpgradeRecord() throws DataAccessException {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Ptrx_UpgradeInformation"));
        query.addSelectColumn(Column.getColumn("Ptrx_UpgradeInformation", "*"));

        SortColumn sortColumn = new SortColumn(Column.getColumn("Ptrx_UpgradeInformation", "UPGRADED_VERSION"), false);
        query.addSortColumn(sortColumn);
        query.setRange(new Range(0, 1));

        return PersistenceHandler.persistence.get(query);
    }

    private static DataObject getUpgradesOnDate(String date) throws DataAccessException {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Ptrx_UpgradeInformation"));
        query.addSelectColumn(Column.getColumn("Ptrx_UpgradeInformation", "*"));

        // The timestamp column is compared with the string bounds built from TIME_START and
        // TIME_END.
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_UpgradeInformation", "UPGRADED_TIME"), date + TIME_START, QueryConstants.GREATER_EQUAL)
                .and(new Criteria(Column.getColumn("Ptrx_UpgradeInformation", "UPGRADED_TIME"), date + TIME_END, QueryConstants.LESS_EQUAL));

        query.setCriteria(criteria);

        SortColumn sortColumn = new SortColumn(Column.getColumn("Ptrx_UpgradeInformation", "UPGRADED_VERSION"), true);
        query.addSortColumn(sortColumn);

        return PersistenceHandler.persistence.get(query);
    }

    /**
     * Subtracts 900 and truncates to hundreds, e.g. 8550 gives 7600; inputs below 900 give zero or
     * negative values.
     */
    public static long getNextMajor(long number) {
        return ((number - MAJOR_VERSION_INCREMENT) / 100) * 100;
    }

    /**
     * Both bounds are inclusive and no sort is set, so row order is left to the database.
     */
    public static DataObject getUpgradeObjectByRange(long start, long end) throws DataAccessException {
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_UpgradeInformation"));
        Column column = new Column("Ptrx_UpgradeInformation", "*");
        query.addSelectColumn(column);

        Criteria criteria = new Criteria(Column.getColumn("Ptrx_UpgradeInformation", "UPGRADED_VERSION"), start, QueryConstants.GREATER_EQUAL)
                .and(new Criteria(Column.getColumn("Ptrx_UpgradeInformation", "UPGRADED_VERSION"), end, QueryConstants.LESS_EQUAL));

        query.setCriteria(criteria);
        return PersistenceHandler.persistence.get(query);
    }
}
