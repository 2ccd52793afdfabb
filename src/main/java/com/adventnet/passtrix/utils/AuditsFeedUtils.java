/*
 * Builds the audit feed as JSON. Recent rows come from the audit table named by
 * MSPUtil.getAuditTableName(), joined to the audit configuration and language mapping tables, and
 * each becomes an object with HTML-encoded fields, an icon and theme, and a localized message. The
 * static initializer fills feedIconThemeMap from Ptrx_AuditConfiguration when the class loads,
 * keyed by upper-cased operation type, and getAudits reads it afterwards. The three public message
 * lists decide which message template a row gets. The other methods list the operation types
 * configured for a feed and read or write the feed refresh value in Ptrx_Configuration, adding an
 * organization suffix to the key when MSP is enabled.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuditsFeedUtils {
    /**
     * Logs under PersistenceHandler's class name, so records from this class follow that logger's
     * name and level settings.
     */
    private static Logger log = Logger.getLogger(PersistenceHandler.class.getName());
    /**
     * Operation types whose feed message names the resource. getAudits checks this list first, so
     * a type listed here and in a later list gets the resource message.
     */
    public static String[] entityOperatedMsgList = { AuditConstants.accountAdded, AuditConstants.accountDeleted, AuditConstants.accountModified, AuditConstants.accountsDiscovery, AuditConstants.accountsDiscoveryFailed, AuditConstants.accountUserShareChanged, AuditConstants.accountUserGroupShareChanged, AuditConstants.adResourceSyncDeleted, AuditConstants.importResourceFailed, AuditConstants.resourceExportFailed, AuditConstants.resourceAdded, AuditConstants.resourceDeleted, AuditConstants.resourceModified, AuditConstants.resourceExported, AuditConstants.resourceTransfered, AuditConstants.resourceAdditionFailed, AuditConstants.landingServerResAssociation, AuditConstants.landingServerResDissociation, AuditConstants.resourceTransferFailed, AuditConstants.resourceTypeAdded, AuditConstants.resourceTypeDeleted, AuditConstants.resourceTypeModified, AuditConstants.resourceUserShareChanged, AuditConstants.resourceUserGroupShareChanged, AuditConstants.resourceGroupTransfered, AuditConstants.appPoolAccountPasswordChanged, AuditConstants.iisWebconfigFailed, AuditConstants.iisWebconfigPasswordChanged, AuditConstants.iisWebconfigPasswordChangedFailed, AuditConstants.resourceGroupAdded, AuditConstants.resourceGroupDeleted, AuditConstants.resourceGroupModified, AuditConstants.resourceGroupShareChanged, AuditConstants.resourceGroupUserGroupShareChanged, AuditConstants.accessControlChangeFailed, AuditConstants.accessControlChanged, AuditConstants.accessControlDeactivated, AuditConstants.copyFailed, AuditConstants.customReportCreated, AuditConstants.customReportDeleted, AuditConstants.customReportModified, AuditConstants.manageShareGiven, AuditConstants.manageShareRevoked, AuditConstants.readOnlyShareGiven, AuditConstants.readOnlyShareRevoked, AuditConstants.remoteAppOnlyShareGiven, AuditConstants.remoteAppOnlyShareRevoked, AuditConstants.readWriteShareGiven, AuditConstants.readWriteShareRevoked, AuditConstants.uploadSFTP, AuditConstants.downloadSFTP, AuditConstants.transferSFTP, AuditConstants.sftpDeleteSuccess, AuditConstants.uploadSFTPFailed, AuditConstants.downloadSFTPFailed, AuditConstants.transferSFTPFailed, AuditConstants.sftpDeleteFailed, AuditConstants.remoteFolderCreated };
    /**
     * Operation types given the configured message. These are checked only when the type is not in
     * entityOperatedMsgList.
     */
    public static String[] configuredMsgList = { AuditConstants.privateKeyConfiguredForAccount, AuditConstants.defaultOsTypeSet, AuditConstants.resTypeFilterConfigured, AuditConstants.autoLogonConfigureFailed, AuditConstants.autoLogonConfigured, AuditConstants.defaultPolicySet, AuditConstants.googleAuthenticatorSetup, AuditConstants.ldapServerConfigured, AuditConstants.offlineAccessConfigured, AuditConstants.mspClientReplicationConfigured };
    /**
     * Operation types given the operated message, checked last. Membership is tested with
     * contains, so repeated entries change nothing.
     */
    public static String[] operatedMsgList = { AuditConstants.certificateChanged, AuditConstants.credentialResetApproved, AuditConstants.credentialResetDropped, AuditConstants.discoveryProfileAdded, AuditConstants.discoveryProfileAdditionFalied, AuditConstants.discoveryProfileDeleted, AuditConstants.discoveryProfileDeletionFailed, AuditConstants.discoveryProfileEdited, AuditConstants.discoveryProfileEditingFailed, AuditConstants.encryptionKeyLocationChanged, AuditConstants.encryptionKeyRotated, AuditConstants.encryptionKeyRotationFailed, AuditConstants.fileRetrieved, AuditConstants.keyRetrieved, AuditConstants.licenseRetrieved, AuditConstants.licenseApplied, AuditConstants.offlineFileDeleted, AuditConstants.offlineFileDeleteFailed, AuditConstants.offlineFileSynced, AuditConstants.offlineFileSyncFailed, AuditConstants.passwordPolicyDeleted, AuditConstants.autoLogonHelperAdded, AuditConstants.autoLogonHelperApproved, AuditConstants.autoLogonHelperDeleted, AuditConstants.autoLogonHelperModified, AuditConstants.autoLogonHelperSuspended, AuditConstants.autoSubmitBookmarkletDisabled, AuditConstants.autoSubmitBookmarkletEnabled, AuditConstants.cryptographyMigrated, AuditConstants.migrateCryptographyFailed, AuditConstants.customListenerClassAdded, AuditConstants.discoveryTaskAdded, AuditConstants.discoveryTaskAdditionFailed, AuditConstants.discoveryTaskCompleted, AuditConstants.discoveryTaskDeleted, AuditConstants.discoveryTaskDeletionFailed, AuditConstants.discoveryTaskResumed, AuditConstants.discoveryTaskResumeFailed, AuditConstants.discoveryTaskStopped, AuditConstants.discoveryTaskStopFailed, AuditConstants.eventLoggingConfigurationModified, AuditConstants.failoverServiceAlive, AuditConstants.failoverServiceDisabled, AuditConstants.failoverServiceDown, AuditConstants.failoverServiceDown, AuditConstants.globalTreeModified, AuditConstants.integrityCheckScheduleChanged, AuditConstants.resourceGroupDemandCheckTriggered, AuditConstants.landingServerAdded, AuditConstants.landingServerDeleted, AuditConstants.landingServerModified, AuditConstants.landingServerMapAdded, AuditConstants.landingServerMapDeleted, AuditConstants.landingServerMapModified, AuditConstants.policyChanged, AuditConstants.sessionPlayback, AuditConstants.chatHistory, AuditConstants.scheduleCreated, AuditConstants.scheduleDeleted, AuditConstants.scheduleModified, AuditConstants.scheduleNameModified, AuditConstants.scheduleTimeModified, AuditConstants.scheduleTransfered, AuditConstants.scheduleDisabled, AuditConstants.scheduleEnabled, AuditConstants.sessionRecordingDisabled, AuditConstants.sessionRecordingEnabled, AuditConstants.sessionTerminated, AuditConstants.addonAccessDisabled, AuditConstants.addonAccessEnabled, AuditConstants.mobileAccessDisabled, AuditConstants.mobileAccessEnabled, AuditConstants.enabledSamlSSOAuthentication, AuditConstants.sessionRecordingDisabled, AuditConstants.sessionRecordingEnabled, AuditConstants.helpdeskSettings, AuditConstants.twofactorAuthenticationDisabled, AuditConstants.twofactorAuthenticationEnabled, AuditConstants.twofactorAuthenticationModified, AuditConstants.userscheduleCreated, AuditConstants.userscheduleModified, AuditConstants.domianDetailsModified, AuditConstants.domianDetailsDeleted };
    /**
     * Maps an upper-cased operation type to a two-element array, with the icon at index 0 and the
     * theme at index 1. getAudits looks keys up with the base-language type upper-cased the same
     * way.
     */
    public static HashMap<String, String[]> feedIconThemeMap = new HashMap<String, String[]>();
    static {
        // Runs once at class load, so the map is filled before getAudits first reads it. A failure
        // there is only logged and leaves the map partly filled or empty.
        initializeFeedIconList();
    }

    /**
     * Turns the first audit-table row of an already loaded DataObject into a one-element feed
     * under the key auditfeedjsonmsg. Unlike getAudits, values are not HTML-encoded, and no icon,
     * theme or message is added. Returns an empty object when the table is absent, and null when
     * anything throws.
     */
    public static JSONObject getAudit(final DataObject dObj) {
        try {
            final Map<Long, String> operationTypes = AuditUtils.getAuditOperationTypes();
            final String userAuditTableNme = MSPUtil.getAuditTableName();
            JSONObject auditFeedJSON = new JSONObject();
            JSONArray auditFeedarr = new JSONArray();
            // An empty object with no auditfeedjsonmsg key means there is no audit row, so callers
            // must handle that case as well as null.
            if (!dObj.containsTable(userAuditTableNme)) {
                return auditFeedJSON;
            }
            else {
                Row row = dObj.getFirstRow(userAuditTableNme);
                JSONObject obj = new JSONObject();
                obj.put("RESORCENAME", row.get("RESOURCENAME"));
                obj.put("NAME", row.get("NAME"));
                obj.put("OPERATEDBY", row.get("OPERATEDBY"));
                obj.put("IPADDRESS", row.get("IPADDRESS"));
                final Timestamp time = (Timestamp) row.get("LASTACCESSEDTIME");
                // Uses a 12-hour clock with an AM/PM marker, formatted in the JVM's default locale
                // and time zone.
                final DateFormat df = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                obj.put("TIMESTAMP", df.format(time.getTime()));
                // The row's OPERATIONTYPE is a key into the operation-type map, and the JSON gets
                // the mapped name. org.json drops a null value, so an unknown key leaves
                // OPERATIONTYPE out of the object.
                obj.put("OPERATIONTYPE", operationTypes.get(row.get("OPERATIONTYPE")));
                obj.put("USERNAME", row.get("USERNAME"));
                obj.put("REASON", row.get("REASON"));
                auditFeedarr.put(obj);
                auditFeedJSON.put("auditfeedjsonmsg", auditFeedarr);
                return auditFeedJSON;
            }
        }
        catch (final Exception e) {
            AuditsFeedUtils.log.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Encodes ICON, THEME and the message arguments for HTML by default.
     */
    public static JSONObject getAudits(final Long userId, final String auditType) {
        return getAudits(userId, auditType, true);
    }

    /**
     * Returns up to 25 of the newest audit entries of one audit type, with messages in the
     * language of the user named by userId. Rows must have a feed-enabled operation type for
     * auditType, a language mapping for that user's language, and an AUDITID inside this server's
     * part of the ID range. With isDataToBeEncoded false, ICON, THEME and the message arguments
     * stay raw; the other fields are HTML-encoded either way. Returns null on any exception.
     */
    public static JSONObject getAudits(final Long userId, final String auditType, final boolean isDataToBeEncoded) {
        try {
            final String userAuditTableNme = MSPUtil.getAuditTableName();
            JSONObject auditFeedJSON = new JSONObject();
            JSONArray auditFeedarr = new JSONArray();
            SelectQuery selectQuery = new SelectQueryImpl(new Table(userAuditTableNme));
            selectQuery.addSelectColumn(new Column(userAuditTableNme, "AUDITID"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme, "RESOURCENAME"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme, "OPERATEDBY"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme, "IPADDRESS"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme, "OPERATIONTYPE"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme, "NAME"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme, "USERNAME"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme, "LASTACCESSEDTIME"));
            selectQuery.addSelectColumn(new Column(userAuditTableNme, "REASON"));
            final int nextRowToBeFetched = 1;
            final int limit = 25;
            // The range starts at row 1 and takes at most 25 rows. Together with the sort below,
            // this keeps the 25 highest AUDITIDs.
            selectQuery.setRange(new Range(nextRowToBeFetched, limit));
            // The false flag sorts descending, so the highest AUDITID comes first.
            selectQuery.addSortColumn(new SortColumn(userAuditTableNme, "AUDITID", false));
            selectQuery.addSelectColumn(new Column("Ptrx_LanguageMapping", "*"));
            final String userName = PersistenceHandler.getUserName(userId);
            final String langId = I18NUtil.getLanguageId(userName);
            // The two joins link the audit row's numeric OPERATIONTYPE to its configuration row
            // through CONF_ID. They then link that configuration's OPERATION_TYPE name to its
            // translations through BASELANGUAGE.
            selectQuery.addJoin(new Join(userAuditTableNme, "Ptrx_AuditConfiguration", new String[] { "OPERATIONTYPE" }, new String[] { "CONF_ID" }, 2));
            selectQuery.addJoin(new Join("Ptrx_AuditConfiguration", "Ptrx_LanguageMapping", new String[] { "OPERATION_TYPE" }, new String[] { "BASELANGUAGE" }, 2));
            // Filters the joined translations on LANGUAGEID against the language id of the user
            // named by userId.
            Criteria criteria = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), langId, 0);
            final ArrayList<String> operationTypeList = getOperationTypeList(auditType);
            // Filters OPERATION_TYPE against the names that getOperationTypeList returns for
            // auditType, which are the types enabled for the feed.
            criteria = criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationTypeList.toArray(), 8));
            Long startValue = new Long(0L);
            // The AUDITID space is split in two. For example, with a maximum of 100, a server that
            // is not a slave uses bounds 0 and 51, and a slave uses 50 and 100. These bounds go
            // into the AUDITID criterion below.
            Long endValue = PMPConstants.PMP_MAX_VALUE / 2L + 1L;
            if (ClientUtil.isSlaveServer) {
                startValue = PMPConstants.PMP_MAX_VALUE / 2L;
                endValue = PMPConstants.PMP_MAX_VALUE;
            }
            Long[] auditIdRange = null;
            auditIdRange = new Long[] { startValue, endValue };
            criteria = criteria.and(new Criteria(new Column(userAuditTableNme, "AUDITID"), auditIdRange, 14));
            String[] otString = new String[AuditUtils.AMP_OPERATION_TYPES.size()];
            otString = AuditUtils.AMP_OPERATION_TYPES.toArray(otString);
            // In RAM-only editions an extra criterion ties TRANSLATEDLANGUAGE to the names in
            // AuditUtils.AMP_OPERATION_TYPES.
            if (FeatureEditionMapper.isRAMOnly()) {
                criteria = criteria.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), otString, 8));
            }
            selectQuery.setCriteria(criteria);
            final Map<Long, String> operationTypes = AuditUtils.getAuditOperationTypes();
            final DataObject dObj = PersistenceHandler.persistence.get(selectQuery);
            RelationalAPI.getInstance().getSelectSQL(selectQuery);
            if (!dObj.containsTable(userAuditTableNme)) {
                return auditFeedJSON;
            }
            else {
                final Iterator<?> it = dObj.getRows(userAuditTableNme);
                while (it.hasNext()) {
                    final Row auditRow = (Row) it.next();
                    // getRow with the audit row fetches the language mapping row linked to it
                    // through the joins. When it is null, operationType keeps the base-language
                    // name from the operation-type map.
                    final Row langMappingRow = dObj.getRow("Ptrx_LanguageMapping", auditRow);
                    String operationType = operationTypes.get(auditRow.get("OPERATIONTYPE"));
                    if (langMappingRow != null) {
                        operationType = (String) langMappingRow.get("TRANSLATEDLANGUAGE");
                    }
                    final String resourceName = (String) auditRow.get("RESOURCENAME");
                    final String operatedBy = (String) auditRow.get("OPERATEDBY");
                    final String ipAddress = (String) auditRow.get("IPADDRESS");
                    JSONObject obj = new JSONObject();
                    obj.put("RESORCENAME", PasstrixliteUtil.encodeHTML(resourceName));
                    obj.put("NAME", PasstrixliteUtil.encodeHTML((String) auditRow.get("NAME")));
                    obj.put("OPERATEDBY", PasstrixliteUtil.encodeHTML(operatedBy));
                    obj.put("IPADDRESS", PasstrixliteUtil.encodeHTML(ipAddress));
                    // LASTACCESSEDTIME must be set. A null here throws, and the whole call returns
                    // null.
                    final Timestamp time = (Timestamp) auditRow.get("LASTACCESSEDTIME");
                    final DateFormat df = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                    obj.put("TIMESTAMP", df.format(time.getTime()));
                    obj.put("OPERATIONTYPE", PasstrixliteUtil.encodeHTML(operationType));
                    obj.put("USERNAME", PasstrixliteUtil.encodeHTML((String) auditRow.get("USERNAME")));
                    obj.put("REASON", PasstrixliteUtil.encodeHTML((String) auditRow.get("REASON")));
                    // Icon and theme are looked up by the base-language name, not the translated
                    // one, because the keys of feedIconThemeMap come from OPERATION_TYPE in the
                    // configuration table. A type with no map entry throws here, and the whole
                    // call returns null.
                    final String operationTypeBaseLang = operationTypes.get(auditRow.get("OPERATIONTYPE"));
                    final String[] iconFeedArray = AuditsFeedUtils.feedIconThemeMap.get(operationTypeBaseLang.toUpperCase());
                    obj.put("ICON", isDataToBeEncoded ? PasstrixliteUtil.encodeHTMLAttribute(iconFeedArray[0]) : iconFeedArray[0]);
                    obj.put("THEME", isDataToBeEncoded ? PasstrixliteUtil.encodeHTMLAttribute(iconFeedArray[1]) : iconFeedArray[1]);
                    // The default message names the operator and the IP address. The checks below
                    // replace it when the type is in one of the three lists, and the first match
                    // wins. The lists are compared with operationType, which holds the translated
                    // text whenever a language mapping row was joined.
                    String msg = isDataToBeEncoded ? I18NUtil.getMsg("java.AuditsFeedUtils.MainDashBoard.AuditsFeedMsgUser", new String[] { PasstrixliteUtil.encodeHTML(operatedBy), PasstrixliteUtil.encodeHTML(ipAddress) }) : I18NUtil.getMsg("java.AuditsFeedUtils.MainDashBoard.AuditsFeedMsgUser", new String[] { operatedBy, ipAddress });
                    if (Arrays.asList(AuditsFeedUtils.entityOperatedMsgList).contains(operationType)) {
                        msg = (isDataToBeEncoded ? I18NUtil.getMsg("java.AuditsFeedUtils.MainDashBoard.AuditsFeedMsgResource", new String[] { PasstrixliteUtil.encodeHTML(resourceName), PasstrixliteUtil.encodeHTML(operatedBy), PasstrixliteUtil.encodeHTML(ipAddress) }) : I18NUtil.getMsg("java.AuditsFeedUtils.MainDashBoard.AuditsFeedMsgResource", new String[] { resourceName, operatedBy, ipAddress }));
                    }
                    else if (Arrays.asList(AuditsFeedUtils.configuredMsgList).contains(operationType)) {
                        msg = (isDataToBeEncoded ? I18NUtil.getMsg("java.AuditsFeedUtils.MainDashBoard.AuditsFeedMsgResourceConfigured", new String[] { PasstrixliteUtil.encodeHTML(operatedBy), PasstrixliteUtil.encodeHTML(ipAddress) }) : I18NUtil.getMsg("java.AuditsFeedUtils.MainDashBoard.AuditsFeedMsgResourceConfigured", new String[] { operatedBy, ipAddress }));
                    }
                    else if (Arrays.asList(AuditsFeedUtils.operatedMsgList).contains(operationType)) {
                        msg = (isDataToBeEncoded ? I18NUtil.getMsg("java.AuditsFeedUtils.MainDashBoard.AuditsFeedMsgResourceOperated", new String[] { PasstrixliteUtil.encodeHTML(operatedBy), PasstrixliteUtil.encodeHTML(ipAddress) }) : I18NUtil.getMsg("java.AuditsFeedUtils.MainDashBoard.AuditsFeedMsgResourceOperated", new String[] { operatedBy, ipAddress }));
                    }
                    // Every row is added. The only difference is that a UserAudit row whose
                    // OPERATEDBY is N/A gets the PerformedFrom message instead of the one chosen
                    // above. auditType and operatedBy must be non-null, or the call returns null.
                    if (!auditType.equals("UserAudit") || !operatedBy.equals("N/A")) {
                        obj.put("MSG", msg);
                        auditFeedarr.put(obj);
                    }
                    else {
                        msg = (isDataToBeEncoded ? I18NUtil.getMsg("java.AuditsFeedUtils.MainDashBoard.AuditsFeedMsgResourcePerformedFrom", new String[] { PasstrixliteUtil.encodeHTML(operatedBy), PasstrixliteUtil.encodeHTML(ipAddress) }) : I18NUtil.getMsg("java.AuditsFeedUtils.MainDashBoard.AuditsFeedMsgResourcePerformedFrom", new String[] { operatedBy, ipAddress }));
                        obj.put("MSG", msg);
                        auditFeedarr.put(obj);
                    }
                }
                // The array goes under the same key that getAudit uses, so both methods yield the
                // same shape.
                auditFeedJSON.put("auditfeedjsonmsg", auditFeedarr);
                return auditFeedJSON;
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
            AuditsFeedUtils.log.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns the OPERATION_TYPE names of the Ptrx_AuditConfiguration rows filtered on
     * ISAUDITSFEED against true and on AUDIT_TYPE against auditType. The names come in the order
     * the DataObject yields them, and the list is empty when no table comes back. Database errors
     * propagate to the caller.
     */
    public static ArrayList<String> getOperationTypeList(final String auditType) throws Exception {
        final ArrayList<String> operationTypeList = new ArrayList<String>();
        SelectQuery innerSQ = new SelectQueryImpl(new Table("Ptrx_AuditConfiguration"));
        innerSQ.addSelectColumn(new Column("Ptrx_AuditConfiguration", "CONF_ID"));
        innerSQ.addSelectColumn(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"));
        Criteria innerCrit = new Criteria(new Column("Ptrx_AuditConfiguration", "ISAUDITSFEED"), Boolean.valueOf(true), 0);
        innerCrit = innerCrit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType, 0));
        innerSQ.setCriteria(innerCrit);
        final DataObject dObj = PersistenceHandler.persistence.get(innerSQ);
        if (dObj.containsTable("Ptrx_AuditConfiguration")) {
            final Iterator it = dObj.getRows("Ptrx_AuditConfiguration");
            while (it.hasNext()) {
                final Row auditConfigRow = (Row) it.next();
                operationTypeList.add((String) auditConfigRow.get("OPERATION_TYPE"));
            }
        }
        return operationTypeList;
    }

    /**
     * Works like getOperationTypeList but also filters on ISAUDIT against true. When MSP is off,
     * it also filters on ISMSPAUDITTYPE against false. It then returns the names ordered by
     * SortUtil.sortArrayList, as a raw ArrayList holding Strings.
     */
    public static ArrayList getSelectedOperationsType(final String auditType) throws Exception {
        final SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_AuditConfiguration"));
        selectQuery.addSelectColumn(new Column("Ptrx_AuditConfiguration", "*"));
        Criteria criteria = new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType, 0);
        if (!MSPUtil.isMSPEnabled) {
            criteria = criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration", "ISMSPAUDITTYPE"), Boolean.valueOf(false), 0));
        }
        criteria = criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration", "ISAUDITSFEED"), Boolean.valueOf(true), 0));
        criteria = criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration", "ISAUDIT"), Boolean.valueOf(true), 0));
        selectQuery.setCriteria(criteria);
        final DataObject auditDO = PersistenceHandler.persistence.get(selectQuery);
        final Iterator it = auditDO.getRows("Ptrx_AuditConfiguration");
        ArrayList operationTypeList = new ArrayList<>();
        while (it.hasNext()) {
            final Row auditConfigRow = (Row) it.next();
            final String operationType = (String) auditConfigRow.get("OPERATION_TYPE");
            operationTypeList.add(operationType);
        }
        // Keeps the list that SortUtil returns rather than the unsorted one built above.
        operationTypeList = SortUtil.sortArrayList(operationTypeList);
        return operationTypeList;
    }

    /**
     * Writes refreshValue into CONFVALUE of the Ptrx_Configuration rows selected by CONFKEY
     * against the resolved key. With MSP on and an organization other than 1, the key gets a
     * suffix: key K for org 7 becomes K_7, while org 1 keeps K. getAuditsFeedRefreshInterval
     * applies the same suffix rule, so it looks for the key written here.
     */
    public static void setFeedRefreshRate(final String refreshValue, String confKey) throws Exception {
        if (MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            // orgId is a Long compared with a long literal, so it is unboxed and compared by
            // value.
            if (orgId != 1L) {
                confKey = confKey + "_" + orgId;
            }
        }
        final UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        final Column column = new Column("Ptrx_Configuration", "CONFKEY");
        final Criteria crit = new Criteria(column, confKey, 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", refreshValue);
        PersistenceHandler.persistence.update(query);
    }

    /**
     * Resolves the key with the same organization suffix rule as setFeedRefreshRate. It then
     * returns CONFVALUE from the Ptrx_Configuration rows fetched for that key, as a String.
     */
    public static String getAuditsFeedRefreshInterval(String confKey) throws Exception {
        if (MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            if (orgId != 1L) {
                confKey = confKey + "_" + orgId;
            }
        }
        String refreshValue = null;
        final Column column = new Column("Ptrx_Configuration", "CONFKEY");
        final Criteria crit = new Criteria(column, confKey, 0);
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        refreshValue = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return refreshValue;
    }

    /**
     * Loads the Ptrx_AuditConfiguration rows with no criterion and records each row's ICON and
     * THEME in feedIconThemeMap under its upper-cased OPERATION_TYPE. Types that differ only in
     * case share one key, and the later row wins. Exceptions are logged, not thrown, so class
     * initialization still completes.
     */
    public static void initializeFeedIconList() {
        try {
            final DataObject iconThemeSelectObj = PersistenceHandler.getObjects("Ptrx_AuditConfiguration", null);
            final Iterator iconThemeIterator = iconThemeSelectObj.getRows("Ptrx_AuditConfiguration");
            String operationType = new String();
            String icon = new String();
            String theme = new String();
            String[] iconThemeArray = new String[2];
            while (iconThemeIterator.hasNext()) {
                // A new array per row is required because the map stores the array itself. Reusing
                // one array would leave every key pointing at the last row's values.
                iconThemeArray = new String[2];
                final Row operationTypeRow = (Row) iconThemeIterator.next();
                operationType = (String) operationTypeRow.get("OPERATION_TYPE");
                icon = (String) operationTypeRow.get("ICON");
                theme = (String) operationTypeRow.get("THEME");
                iconThemeArray[0] = icon;
                iconThemeArray[1] = theme;
                // A null OPERATION_TYPE throws here and ends the loop, so later rows never reach
                // the map.
                AuditsFeedUtils.feedIconThemeMap.put(operationType.toUpperCase(), iconThemeArray);
            }
        }
        catch (final Exception exp) {
            AuditsFeedUtils.log.log(Level.INFO, exp.getMessage(), exp);
        }
    }
}
