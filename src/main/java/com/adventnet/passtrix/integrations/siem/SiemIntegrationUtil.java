/*
 * Reads, checks and deletes SIEM collector settings kept in the Ptrx_SyslogCollector table, and
 * builds JSON replies for the settings screen. getSyslogCollectorSettings turns the first row for
 * an app name into JSON. syslogAppNameExists checks that a name is not already taken, leaving out
 * the row being edited. generateSyslogFormat lists the message formats and flags the chosen one.
 * removeSyslogConfigSetting deletes a configuration, writes an audit entry and returns a status
 * object. The methods share only the app-name constants and the static persistence handler.
 */
package com.adventnet.passtrix.integrations.siem;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiemIntegrationUtil {

    private static Logger log = Logger.getLogger(SiemIntegrationUtil.class.getName());

    public static final String SPLUNK_APP_NAME = "Splunk";
    public static final String ELA_APP_NAME = "ELA";
    public static final String SUMOLOGIC_APP_NAME = "Sumologic";
    public static final String MICROSOFT_SENTINEL_APP_NAME = "MicrosoftSentinel";
    public final static String QRADAR_APP_NAME = "QRADAR";

    public static final String IMMUTABLE_ID = "IMMUTABLE_ID";
    public static final String END_POINT_BASE_URL = "END_POINT_BASE_URL";

    public static final String TABLE_STREAM_NAME = "TABLE_STREAM_NAME";

    /**
     * Built-in tool names. syslogAppNameExists treats them as taken when isOthers is set, so a
     * custom collector cannot reuse one. The list is wrapped as unmodifiable, so callers cannot
     * add to it.
     */
    public static final List<String> DEFAULT_SUPPORTED_SIEM_TOOLS = Collections.unmodifiableList(Arrays.asList(
            MICROSOFT_SENTINEL_APP_NAME, ELA_APP_NAME, SUMOLOGIC_APP_NAME, SPLUNK_APP_NAME, QRADAR_APP_NAME));

    /**
     * Returns null when no row matches, and also when any exception occurs, because the catch
     * below absorbs it despite the throws clause. If several rows share the app name, only the
     * first is used.
     */
    public static JSONObject getSyslogCollectorSettings(String appName) throws Exception {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_SyslogCollector", "COLLECTOR_APPNAME"), appName, QueryConstants.EQUAL);
            DataObject obj = PersistenceHandler.persistence.get(
                    "Ptrx_SyslogCollector", criteria);
            if (!obj.containsTable("Ptrx_SyslogCollector")) {
                return null;
            }
            Row row = obj.getFirstRow("Ptrx_SyslogCollector");
            JSONObject json = new JSONObject();
            String collectorAppName = (String) row.get("COLLECTOR_APPNAME");
            String collectorName = (String) row.get("COLLECTOR_NAME");
            String protocol = (String) row.get("PROTOCOL");
            String facilityName = (String) row.get("FACILITY_NAME");
            String messageFormat = (String) row.get("MESSAGE_FORMAT");
            Long collectorPort = (Long) row.get("COLLECTOR_PORT");
            Long appId = row.getLong("COLLECTOR_ID");

            json.put("COLLECTOR_APP_NAME", collectorAppName);
            json.put("COLLECTOR_NAME", collectorName);
            json.put("IS_ENABLED", row.getBoolean("IS_ENABLED"));
            json.put("PROTOCOL", protocol);
            json.put("FACILITY_NAME", facilityName);
            json.put("MESSAGE_FORMAT", messageFormat);
            json.put("PORT", collectorPort);
            json.put("APP_ID", appId);
            // Only Microsoft Sentinel gets its stored token decrypted into the reply; for every
            // other app the JSON has no TOKEN key.
            if(MICROSOFT_SENTINEL_APP_NAME.equals(appName)){
                String syslogToken  = PasstrixCryptoUtil.decrypt(row.getString("TOKEN"));
                json.put("TOKEN", syslogToken);
            }

            return json;
        } catch (Exception e) {
            SiemIntegrationUtil.log.log(Level.INFO, "Exception in getSIEMDetails", e);
            return null;
        }
    }

    /**
     * Returns true when a collector row already has this name. When appId is non-null, that row is
     * left out, so saving collector 5 under its own name returns false. With isOthers set,
     * built-in names also count as taken: "Splunk" returns true even if no Splunk row exists.
     */
    public static boolean syslogAppNameExists(String appName, String appId, boolean isOthers) throws DataAccessException {
        Criteria criteria = new Criteria(new Column("Ptrx_SyslogCollector", "COLLECTOR_APPNAME"), appName, QueryConstants.EQUAL);
        if(appId != null){
            criteria = criteria.and( new Criteria(new Column("Ptrx_SyslogCollector", "COLLECTOR_ID"), appId, QueryConstants.NOT_EQUAL));
        }
        DataObject obj = PersistenceHandler.persistence.get(
                "Ptrx_SyslogCollector", criteria);
        if (obj.containsTable("Ptrx_SyslogCollector")) {
            return true;
        }
        if (DEFAULT_SUPPORTED_SIEM_TOOLS.contains(appName) && isOthers) {
            return true;
        }
        return false;
    }


    /**
     * Always returns four objects in the fixed order RFC_3164, RFC_5424, CEF, LEEF. For selected
     * "CEF", the third object is {"format":"CEF","selected":true} and the others carry only
     * "format". A null or unknown value flags none.
     */
    public static JSONArray generateSyslogFormat(String selected) {
        JSONArray protocol = null;
        String protocols[] = {"RFC_3164", "RFC_5424", "CEF", "LEEF"};
        try {
            protocol = new JSONArray();
            for (String proto : protocols) {
                JSONObject json = new JSONObject();
                if (proto.equals(selected)) {
                    json.put("format", proto);
                    json.put("selected", true);
                } else {
                    json.put("format", proto);
                }
                protocol.put(json);
            }
            return protocol;
        } catch (Exception e) {
        }
        return protocol;
    }

    /**
     * The first message, the user name and the remote host are resolved before the try block. A
     * failure there is thrown to the caller instead of becoming a failure reply.
     */
    public static JSONObject removeSyslogConfigSetting(String syslogAppName) throws Exception{
        JSONObject json = new JSONObject();
        String message = I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Disabled", new String[]{""});
        String userName = (String) AuthUtil.getUserCredential().getLoginName();
        String ipAddress = ClientUtil.getRemoteHost(AuthUtil.getUserCredential().getHostName());
        try {
            boolean status = true;
            // ELA is shown under its full product name in the user message.
            message = I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Removed", new String[]{(ELA_APP_NAME.equals(syslogAppName)) ? "ManageEngine EventLog Analyzer" : syslogAppName});
            Criteria crit;
            // Sentinel settings are deleted from Ptrx_IntegAppDetails by APPNAME rather than from
            // the collector table. The name is then swapped for "Microsoft Sentinel", which is
            // what the audit text and the returned "id" carry.
            if(MICROSOFT_SENTINEL_APP_NAME.equals(syslogAppName)){
                syslogAppName = "Microsoft Sentinel";
                crit = new Criteria(Column.getColumn("Ptrx_IntegAppDetails","APPNAME"), MICROSOFT_SENTINEL_APP_NAME, QueryConstants.EQUAL);
            }else{
                crit = new Criteria(Column.getColumn("Ptrx_SyslogCollector","COLLECTOR_APPNAME"), syslogAppName, QueryConstants.EQUAL);
            }
            PersistenceHandler.persistence.delete(crit);
            // The audit entry is written only after the delete succeeds; if the delete throws,
            // nothing is audited.
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"),userName, ipAddress, AuditConstants.eventLoggingConfigurationModified, I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Removed", new String[]{(ELA_APP_NAME.equals(syslogAppName)) ? "ManageEngine EventLog Analyzer" : syslogAppName}));
            json.put("isCloseDialog", true);
            json.put("message", message);
            json.put("id", syslogAppName);
            json.put("status", status);
            json.put("isDisable",true);
            json.put("className", "ci_integ configure");
        } catch (Exception e) {
            // On failure, status and isCloseDialog are false, so the dialog stays open with the
            // failure message.
            SiemIntegrationUtil.log.log(Level.SEVERE, "Exception in removeSyslogConfigSetting()", e);
            message = I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_removed_Failed", new String[]{(ELA_APP_NAME.equals(syslogAppName)) ? "ManageEngine EventLog Analyzer" : syslogAppName});
            json.put("message", message);
            json.put("isCloseDialog", false);
            json.put("id", syslogAppName);
            json.put("status", false);
        }
        return json;
    }

}
