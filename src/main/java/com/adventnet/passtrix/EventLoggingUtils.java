/*
 * Stores and reads the settings for syslog collectors and a single SNMP trap receiver, and turns
 * audit and password events into outbound syslog, LEEF, OAuth-app and SNMP trap messages. The
 * configuration methods write rows in Ptrx_SyslogCollector or Ptrx_SNMPTrapReceiver, write an
 * audit entry, and return a JSON status for the UI. The password-event senders first ask the
 * notification utilities whether syslog or trap alerts are wanted for the affected resource group,
 * look up the names they need, then call sendSyslogMessage or sendSnmpTrap. sendSyslogMessage
 * walks the enabled collectors from getSyslogSettingCredential and picks a formatter for each one,
 * using generateString for the 3164 and LEEF versions. The sending paths catch and print their own
 * exceptions, so callers get no failure signal from them.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.integrations.ads.ADSIntegrationUtil;
import com.adventnet.passtrix.oauthexternal.OAuthAppUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.SnmpTrapOID;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members. Methods that need settings read them from persistence on each call, and
 * nothing is cached in the class.
 */
public class EventLoggingUtils {
    /**
     * Shared class logger. It receives the FINEST message dump in generateString, the INFO markers
     * before alerts are sent, and the SEVERE entry in isSyslogConfigured; most other failures go
     * to printStackTrace instead.
     */
    private static Logger log = Logger.getLogger(EventLoggingUtils.class.getName());

    /**
     * Short form for a plain collector. It passes an empty token and a null appId, so the row is
     * looked up by app name, and leaves the OAuth-only arguments null.
     */
    public static JSONObject syslogConfigSetting(String syslogAppName, String syslogHost, int syslogPort, String syslogFacility, String syslogProtocol, String syslogFormat) {
        return syslogConfigSetting(syslogAppName, syslogHost, syslogPort, syslogFacility, syslogProtocol, "", syslogFormat, null);
    }

    /**
     * Forwards syslogToken into the immutable_id slot of the full form, which uses it only on the
     * OAuth app branch. baseUrl, streamName and accountId are passed as null.
     */
    public static JSONObject syslogConfigSetting(String syslogAppName, String syslogHost, int syslogPort, String syslogFacility, String syslogProtocol, String syslogToken, String syslogFormat, Long appId) {
        return syslogConfigSetting(syslogAppName, syslogHost, syslogPort, syslogFacility, syslogProtocol, syslogToken, syslogFormat, appId, null, null,null);
    }

    /**
     * Creates or updates one collector row and returns a UI status JSON. An update overwrites
     * every setting, including the app name, and forces IS_ENABLED to true. On success the JSON
     * carries message, id, status true, isDisable false, isCloseDialog true and className. On any
     * exception it carries only message, id and status false.
     */
    public static JSONObject syslogConfigSetting(String syslogAppName, String syslogHost, int syslogPort, String syslogFacility, String syslogProtocol, String immutable_id, String syslogFormat, Long appId, String baseUrl, String streamName, String accountId) {
        JSONObject json = new JSONObject();
        String message = "";
        // Display name only: an empty app name is shown as the localized collector label, while
        // the stored COLLECTOR_APPNAME keeps the empty string. The catch block below uses the raw
        // syslogAppName instead of this value.
        String appName = "".equals(syslogAppName)?I18NUtil.getMsg("jsp.admin.EventLoggingSettings.Syslog_Collector"):syslogAppName;
        try {
            boolean status = false;
            // Login name and client host are read before the save so that both audit entries below
            // name who made the change and from where.
            String userName = PasstrixliteUtil.getLoginName();
            String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            // Must be read before the row is written. Read after the save, it would always see the
            // newly enabled row, and the first-time steps below would never run.
            boolean wasSyslogConfigured = EventLoggingUtils.isSyslogConfigured();
            // The OAuth app keeps its settings through OAuthAppUtils rather than in a
            // Ptrx_SyslogCollector row, so this branch never creates a row for it.
            if (!"MicrosoftSentinel".equals(syslogAppName)) {
                // With an appId the row is found by COLLECTOR_ID, so a changed name only renames
                // that row. Without an id the lookup is by name, so a name with no stored row
                // creates a second, separate collector.
                Criteria crit = (null == appId) ? new Criteria(Column.getColumn("Ptrx_SyslogCollector", "COLLECTOR_APPNAME"), syslogAppName, 0) : new Criteria(Column.getColumn("Ptrx_SyslogCollector", "COLLECTOR_ID"), appId, 0);
                DataObject data = PersistenceHandler.persistence.get("Ptrx_SyslogCollector", crit);
                // No match: a new row is added to the fetched DataObject and inserted by the
                // single update call further down.
                if (data.isEmpty()) {
                    Row syslogRow = new Row("Ptrx_SyslogCollector");
                    syslogRow.set("COLLECTOR_APPNAME", syslogAppName);
                    syslogRow.set("COLLECTOR_NAME", syslogHost);
                    syslogRow.set("COLLECTOR_PORT", syslogPort);
                    syslogRow.set("FACILITY_NAME", syslogFacility);
                    syslogRow.set("PROTOCOL", syslogProtocol);
                    syslogRow.set("MESSAGE_FORMAT", syslogFormat);
                    syslogRow.set("IS_ENABLED", true);
                    data.addRow(syslogRow);
                    status = true;
                    // The app name "ELA" is shown by a fixed longer display name in messages and
                    // audits; the stored row keeps "ELA" unchanged.
                    message = I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Configured", new String[]{"ELA".equals(appName)?"ManageEngine EventLog Analyzer":appName});
                } else {
                    Row presentRow = data.getFirstRow("Ptrx_SyslogCollector");
                    presentRow.set("COLLECTOR_APPNAME", syslogAppName);
                    presentRow.set("COLLECTOR_NAME", syslogHost);
                    presentRow.set("COLLECTOR_PORT", syslogPort);
                    presentRow.set("FACILITY_NAME", syslogFacility);
                    presentRow.set("PROTOCOL", syslogProtocol);
                    presentRow.set("MESSAGE_FORMAT", syslogFormat);
                    presentRow.set("IS_ENABLED", true);
                    data.updateRow(presentRow);
                    status = true;
                    message = I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Configure_Updated", new String[]{"ELA".equals(appName)?"ManageEngine EventLog Analyzer":appName});
                }
                // One persistence update writes either the added row or the changed row, depending
                // on the branch taken above.
                PersistenceHandler.persistence.update(data);
            } else {
                // Only this branch uses immutable_id, baseUrl, streamName and accountId. Host,
                // port, facility, protocol and format are ignored for the OAuth app.
                OAuthAppUtils.updateAppDetails(streamName, immutable_id, baseUrl, accountId);
                status = true;
                message = I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Configure_Updated", new String[]{appName});
            }
            // Audit-wide syslog notification is switched on only when no enabled collector
            // existed before this save.
            if (!wasSyslogConfigured) {
                EventLoggingUtils.enableSyslogNotifications();
            }
            // The resource audit is written on every successful save and always uses the
            // "configured" wording, even when an existing row was only updated.
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.eventLoggingConfigurationModified, I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Configured", new String[]{"ELA".equals(appName)?"ManageEngine EventLog Analyzer":appName}));
            // The user audit records that syslog was switched on for all audit types, matching the
            // enableSyslogNotifications call above. It is skipped when any collector was already
            // enabled before this save.
            if (!wasSyslogConfigured) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.auditConfigurationModified, I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Settings_Enabled_for_all_Audit_types"));
            }
            // id echoes the raw app name rather than the display name. className and isDisable are
            // the opposite of what disableSyslogConfigSetting returns on success.
            json.put("message", (Object)message);
            json.put("id", (Object)syslogAppName);
            json.put("status", status);
            json.put("isDisable", false);
            json.put("isCloseDialog", true);
            json.put("className", "ci_integ enabled");
        } catch (Exception e) {
            // Every failure lands here: lookup, update, OAuth update or audit. A failure after the
            // row update still reports status false, even though the row may already be saved.
            e.printStackTrace();
            message = I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Configure_Failed", new String[]{"ELA".equals(syslogAppName)?"ManageEngine EventLog Analyzer":syslogAppName});
            json.put("message", (Object)message);
            json.put("id", (Object)syslogAppName);
            json.put("status", false);
        }
        return json;
    }

    /**
     * Turns off one collector by name and returns a UI status JSON. Login name and host are read
     * outside the try, so their exceptions reach the caller. Everything else is caught and
     * reported as status false with isCloseDialog false.
     */
    public static JSONObject disableSyslogConfigSetting(String syslogAppName) throws Exception{
        JSONObject json = new JSONObject();
        String userName = PasstrixliteUtil.getLoginName();
        String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        try {
            boolean status = true;
            // The success message is built from the name as passed, before the OAuth app name is
            // rewritten below. The audit and the JSON id use the rewritten name.
            String message = I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Disabled", new String[]{"ELA".equals(syslogAppName)?"ManageEngine EventLog Analyzer":syslogAppName});
            if("MicrosoftSentinel".equals(syslogAppName)){
                // From here on the spaced display form replaces the key, so the audit text and the
                // returned id carry it.
                syslogAppName = "Microsoft Sentinel";
                OAuthAppUtils.updateOAuthAppDetailsStatus("MicrosoftSentinel", false);
            } else {
                // Plain collectors are matched only by COLLECTOR_APPNAME. The row is kept with
                // IS_ENABLED false rather than deleted, so a later save under the same name finds
                // it and re-enables it.
                Criteria crit = new Criteria(Column.getColumn("Ptrx_SyslogCollector", "COLLECTOR_APPNAME"), syslogAppName, 0);
                DataObject data = PersistenceHandler.persistence.get("Ptrx_SyslogCollector", crit);
                // The row is picked out of the fetched DataObject with the same criterion that was
                // used for the query.
                Row isPresent = data.getRow("Ptrx_SyslogCollector", crit);
                isPresent.set("IS_ENABLED", false);
                data.updateRow(isPresent);
                PersistenceHandler.persistence.update(data);
            }
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.eventLoggingConfigurationModified, I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Disabled", new String[]{"ELA".equals(syslogAppName)?"ManageEngine EventLog Analyzer":syslogAppName}));
            json.put("isCloseDialog", true);
            json.put("message", (Object)message);
            json.put("id", (Object)syslogAppName);
            json.put("status", status);
            json.put("isDisable", true);
            json.put("className", "ci_integ configure");
        } catch (Exception e) {
            e.printStackTrace();
            String message = I18NUtil.getMsg("java.EventLoggingUtils.Syslog_Collector_Disable_Failed", new String[]{"ELA".equals(syslogAppName)?"ManageEngine EventLog Analyzer":syslogAppName});
            json.put("message", (Object)message);
            json.put("isCloseDialog", false);
            json.put("id", (Object)syslogAppName);
            json.put("status", false);
        }
        return json;
    }

    /**
     * Short form for callers with no audit id or session. Both are passed as null, so the
     * audit-row lookup in the full form is skipped.
     */
    public static void sendSyslogMessage(String operationType,String operatedName, String operatedTime, String operatedIp, String resourceName, String accName, String reason, String auditUserName, String auditType) {
        sendSyslogMessage(operationType, operatedName, operatedTime, operatedIp, resourceName, accName, reason, auditUserName, auditType, null, null);
    }

    /**
     * Adds auditId and the session id. sharedUserName is passed as null and becomes "N/A" in the
     * full form.
     */
    public static void sendSyslogMessage(String operationType,String operatedName, String operatedTime, String operatedIp, String resourceName, String accName, String reason, String auditUserName, String auditType,Long auditId,String autoLogonSessionId){
        sendSyslogMessage(operationType, operatedName, operatedTime, operatedIp, resourceName, accName, reason, auditUserName, auditType, null,auditId,autoLogonSessionId);
    }

    /**
     * Builds one event and sends it to every enabled collector, plus the OAuth app entry that
     * getSyslogSettingCredential(true, "") always appends. The whole body runs in one try, so an
     * exception for one collector stops the loop and the remaining targets get nothing. Nothing is
     * thrown to the caller.
     */
    public static void sendSyslogMessage(String operationType,String operatedName, String operatedTime, String operatedIp, String resourceName, String accName, String reason, String auditUserName, String auditType,String sharedUserName,Long auditId,String autoLogonSessionId){
        try {
            String orgName = "Non-MSP";
            String serverName = ClientUtil.getServerName();
            // This step applies only when an audit id is given and the system property
            // Syslog.send.loggedIn.UserName is true. The operator and audited user names are then
            // replaced from the audit row's LUSER and USERNAME. When no row is found, the passed
            // names are kept.
            if(auditId != null && "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("Syslog.send.loggedIn.UserName","false"))){
                JSONObject object = EventLoggingUtils.getAuditDetailsByAuditID(auditId);
                operatedName = object != null?(String) object.get("LUSER"):operatedName;
                auditUserName = object != null?(String)object.get("USERNAME"):auditUserName;
            }
            // Example: null or "" becomes "N/A", while "admin" stays "admin".
            sharedUserName = sharedUserName == null || "".equals(sharedUserName)?"N/A":sharedUserName;

            // Without MSP the organization stays "Non-MSP". With MSP it is the display name of the
            // organization held in PMPThreadLocal for the current thread.
            if(MSPUtil.isMSPEnabled){
                orgName = OrganizationUtil.getOrgDisplayName(PMPThreadLocal.getOrganization());
            }
            // operatedName must be non-null here. A null name throws, and the catch ends the whole
            // send.
            operatedName = operatedName.trim();
            // Formatting the current time and parsing it back yields the current time cut to whole
            // seconds. This is the default when no event time is given.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String currentDate = dateFormat.format(date);
            Date operatedDate = dateFormat.parse(currentDate);
            // Any operatedTime other than the literal "N/A" must match yyyy-MM-dd HH:mm:ss, or
            // parse throws and no target gets the event. The Time Stamp field below still carries
            // the raw string, while the fixed layouts use operatedDate.
            if(!operatedTime.equals("N/A")) {
                operatedDate = dateFormat.parse(operatedTime);
            }

            // true restricts the list to enabled collectors, resolves their hosts for sending and
            // appends the OAuth entry. "" applies no name filter.
            JSONArray syslogSetingCred = getSyslogSettingCredential(true,"");
            String message = null;
            String statusMess = "Success";
            // Status is decided by substring. Any operation type containing "Failed", such as
            // "Encryption Key Rotation Failed", gets the localized failure text; all others are
            // "Success".
            if(operationType.indexOf("Failed") != -1){
                statusMess = I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
            }

            // Runs once per entry, with the appended OAuth entry last.
            for (int i = 0; i < syslogSetingCred.length(); i++) {

                JSONObject syslogSetingCred1 = (JSONObject) syslogSetingCred.get(i);
                String appName = (String) syslogSetingCred1.get("COLLECTOR_APP_NAME");
                // A fresh array and map are built per target, but each target gets the same field
                // values.
                JSONArray sentinelJsonArray = new JSONArray();
                JSONObject sentinelJson = new JSONObject();

                sentinelJson.put("Operation Type",operationType);
                sentinelJson.put("Time Stamp",operatedTime);
                sentinelJson.put("IP Address",operatedIp);
                sentinelJson.put("Resource Name",resourceName);
                sentinelJson.put("User Account",accName);
                sentinelJson.put("Reason",reason);
                sentinelJson.put("Audit Type",auditType);
                sentinelJson.put("Organization Name",orgName);
                sentinelJson.put("Status",statusMess);
                sentinelJson.put("Server Name",serverName);

                // Operated By and Username are added only for ResourceAudit and UserAudit.
                // ResourceAudit reports the shared user name and UserAudit the audited user. Any
                // other type, such as CiemAudit, carries neither field.
                if("ResourceAudit".equals(auditType)){
                    sentinelJson.put("Operated By",operatedName);
                    sentinelJson.put("Username",sharedUserName);
                } else if("UserAudit".equals(auditType)) {
                    sentinelJson.put("Operated By",operatedName);
                    sentinelJson.put("Username", auditUserName);
                }
                // The appended OAuth entry holds only COLLECTOR_APP_NAME, so it has to be routed
                // here, before the collector config lookup. It is sent as a one-element array.
                if("MicrosoftSentinel".equals(appName)){
                    sentinelJsonArray.put(sentinelJson);
                    PAMConnector.pamAccess.sendMessageToSentinel(sentinelJsonArray);
                } else {
                    // The field map is handed to getSyslogConfigurationDetails together with the
                    // collector entry and auditId. The result is the send configuration, and its
                    // version key picks the formatter.
                    HashMap<String, String> msg = (HashMap) sentinelJson.toMap();
                    HashMap<String, Object> config = SyslogMessageHandler.getSyslogConfigurationDetails(syslogSetingCred1, msg, auditId);
                    // Versions "3164" and "LEEF" use the fixed layouts in generateString. Any
                    // other version formats the same field map through syslogFormatMessageViaADSF.
                    if ("3164".equals(config.get("version")) || "LEEF".equals(config.get("version"))) {
                        JSONObject object = EventLoggingUtils.generateString(operationType,operatedName, operatedTime, operatedIp, resourceName, accName, reason, auditUserName, auditType,auditId,autoLogonSessionId,orgName, operatedDate, statusMess, sharedUserName, serverName, (String) config.get("version"));
                        if(object != null){
                            message = (String) object.get("message");
                        }
                    } else {
                        message = SyslogMessageHandler.syslogFormatMessageViaADSF((HashMap) sentinelJson.toMap(), config);
                    }
                    // Sent with this collector's config; message is whatever the chosen formatter
                    // produced.
                    SyslogMessageHandler.makeAndSendMessage(message,config);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the text for one event in LEEF or classic syslog layout and returns it under
     * "message". It returns null if anything throws, and the caller checks for that. protocol
     * holds the version string, so any value other than "LEEF", including "3164", takes the syslog
     * branch. Each layout has variants for user, CIEM and resource audits, each with and without
     * the MSP organization name.
     */
    public static JSONObject generateString(String operationType, String operatedName, String operatedTime, String operatedIp, String resourceName, String accName, String reason, String auditUserName, String auditType, Long auditId, String autoLogonSessionId, String orgName, Date operatedDate, String statusMess, String sharedUserName, String serverName, String protocol) {
        JSONObject json = new JSONObject();

        try {
            String productName = ProductUtil.getProductName();
            if ("LEEF".equals(protocol)) {
                // When the system property Syslog.message.send.DeniedAuditType is true, the
                // audit-type segment is dropped from the header. Example with product P and build
                // 10: false gives …|P|10|UserAudit|Login|usrName=…, while true gives
                // …|P|10|Login|usrName=…, so operationType moves up one field.
                boolean isDeniedAuditType = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("Syslog.message.send.DeniedAuditType", "false"));
                String message = null;
                if ("UserAudit".equals(auditType)) {
                    if (!MSPUtil.isMSPEnabled) {
                        // Attributes follow the last pipe, separated by runs of spaces. devTime is
                        // Date.toString of operatedDate, not the input string. The MSP variants
                        // add a tab-led organizationName right after src.
                        message = "LEEF:1.0|QRadar|" + productName + "|" + PersistenceHandler.getProductBuildNumber() + (isDeniedAuditType ? "|" : "|UserAudit|") + operationType + "|usrName=" + operatedName + "    src=" + operatedIp + "  devTime=" + operatedDate + " auditUserName=" + auditUserName + "   reason=" + reason + "   status=" + statusMess + "     serverName=" + serverName;
                    } else {
                        message = "LEEF:1.0|QRadar|" + productName + "|" + PersistenceHandler.getProductBuildNumber() + (isDeniedAuditType ? "|" : "|UserAudit|") + operationType + "|usrName=" + operatedName + "    src=" + operatedIp + "\torganizationName=" + orgName + "  devTime=" + operatedDate + " auditUserName=" + auditUserName + "   reason=" + reason + "   status=" + statusMess + "     serverName=" + serverName;
                    }
                } else if ("CiemAudit".equals(auditType)) {
                    if (!MSPUtil.isMSPEnabled) {
                        message = "LEEF:1.0|QRadar|" + productName + "|" + PersistenceHandler.getProductBuildNumber() + (isDeniedAuditType ? "|" : "|CiemAudit|") + operationType + "|usrName=" + operatedName + "    src=" + operatedIp + "  devTime=" + operatedDate + " auditUserName=" + auditUserName + "   reason=" + reason + "   status=" + statusMess + "     serverName=" + serverName;
                    } else {
                        message = "LEEF:1.0|QRadar|" + productName + "|" + PersistenceHandler.getProductBuildNumber() + (isDeniedAuditType ? "|" : "|CiemAudit|") + operationType + "|usrName=" + operatedName + "    src=" + operatedIp + "\torganizationName=" + orgName + "  devTime=" + operatedDate + " auditUserName=" + auditUserName + "   reason=" + reason + "   status=" + statusMess + "     serverName=" + serverName;
                    }
                } else {
                    // Resource events get auditid and sessionid appended only under two
                    // conditions: product details for "ELA" are found, and the operation type
                    // equals the localized auto-logon session start or end text. Otherwise the
                    // shorter resource layout is used.
                    JSONObject productDetails = ADSIntegrationUtil.getProductDetailsFromADSF("ELA");
                    if (productDetails != null && (I18NUserUtil.getMsg("java.AuditConstants.AutoLogon_Session_Start").equals(operationType) || I18NUserUtil.getMsg("java.AuditConstants.AutoLogon_Session_End").equals(operationType))) {
                        if (!MSPUtil.isMSPEnabled) {
                            message = "LEEF:1.0|QRadar|" + productName + "|" + PersistenceHandler.getProductBuildNumber() + (isDeniedAuditType ? "|" : "|ResourceAudit|") + operationType + "|usrName=" + operatedName + "    src=" + operatedIp + "  devTime=" + operatedDate + " resourceName=" + resourceName + "    accountName=" + accName + "   reason=" + reason + "   sharedUsername=" + sharedUserName + "   status=" + statusMess + "   auditid=" + auditId + "   sessionid=" + autoLogonSessionId + "     serverName=" + serverName;
                        } else {
                            message = "LEEF:1.0|QRadar|" + productName + "|" + PersistenceHandler.getProductBuildNumber() + (isDeniedAuditType ? "|" : "|ResourceAudit|") + operationType + "|usrName=" + operatedName + "    src=" + operatedIp + "\torganizationName=" + orgName + "  devTime=" + operatedDate + " resourceName=" + resourceName + "    accountName=" + accName + "   reason=" + reason + "   sharedUsername=" + sharedUserName + "   status=" + statusMess + "   auditid=" + auditId + "   sessionid=" + autoLogonSessionId + "     serverName=" + serverName;
                        }
                    } else if (!MSPUtil.isMSPEnabled) {
                        message = "LEEF:1.0|QRadar|" + productName + "|" + PersistenceHandler.getProductBuildNumber() + (isDeniedAuditType ? "|" : "|ResourceAudit|") + operationType + "|usrName=" + operatedName + "    src=" + operatedIp + "  devTime=" + operatedDate + " resourceName=" + resourceName + "    accountName=" + accName + "   reason=" + reason + "   sharedUsername=" + sharedUserName + "   status=" + statusMess + "     serverName=" + serverName;
                    } else {
                        message = "LEEF:1.0|QRadar|" + productName + "|" + PersistenceHandler.getProductBuildNumber() + (isDeniedAuditType ? "|" : "|ResourceAudit|") + operationType + "|usrName=" + operatedName + "    src=" + operatedIp + "\torganizationName=" + orgName + "  devTime=" + operatedDate + " resourceName=" + resourceName + "    accountName=" + accName + "   reason=" + reason + "   sharedUsername=" + sharedUserName + "   status=" + statusMess + "     serverName=" + serverName;
                    }

                }
                // The LEEF text is stored without the FINEST log line that the syslog branch
                // writes.
                json.put("message", message);
            } else {
                String message;
                if ("UserAudit".equals(auditType)) {
                    if (MSPUtil.isMSPEnabled) {
                        // createSyslogMessage takes a tag made of audit type, operator and IP
                        // joined by colons, then the operation, date, status, server and a
                        // colon-joined detail part. Under MSP the detail part is prefixed with the
                        // organization and a hyphen. Example: organization O, user u and reason r
                        // give O-u:r, or u:r without MSP.
                        message = SyslogMessageHandler.createSyslogMessage("UserAudit:" + operatedName + ":" + operatedIp, operationType, operatedDate, statusMess, serverName, orgName + "-" + auditUserName + ":" + reason);
                    } else {
                        message = SyslogMessageHandler.createSyslogMessage("UserAudit:" + operatedName + ":" + operatedIp, operationType, operatedDate, statusMess, serverName, auditUserName + ":" + reason);
                    }
                } else if ("CiemAudit".equals(auditType)) {
                    if (MSPUtil.isMSPEnabled) {
                        message = SyslogMessageHandler.createSyslogMessage("CiemAudit:" + operatedName + ":" + operatedIp, operationType, operatedDate, statusMess, serverName, orgName + "-" + auditUserName + ":" + reason);
                    } else {
                        message = SyslogMessageHandler.createSyslogMessage("CiemAudit:" + operatedName + ":" + operatedIp, operationType, operatedDate, statusMess, serverName, auditUserName + ":" + reason);
                    }
                } else {
                    JSONObject productDetails = ADSIntegrationUtil.getProductDetailsFromADSF("ELA");
                    if (productDetails != null && (I18NUserUtil.getMsg("java.AuditConstants.AutoLogon_Session_Start").equals(operationType) || I18NUserUtil.getMsg("java.AuditConstants.AutoLogon_Session_End").equals(operationType))) {
                        if (!MSPUtil.isMSPEnabled) {
                            // Auto-logon resource events add the audit id and session id as the
                            // last two colon fields. Example: resource web, account root, shared
                            // N/A, reason r, audit 5 and session s1 give web:root:N/A:r:5:s1.
                            message = SyslogMessageHandler.createSyslogMessage("ResourceAudit:" + operatedName + ":" + operatedIp, operationType, operatedDate, statusMess, serverName, resourceName + ":" + accName + ":" +sharedUserName + ":" + reason + ":" + auditId + ":" + autoLogonSessionId);
                        } else {
                            message = SyslogMessageHandler.createSyslogMessage("ResourceAudit:" + operatedName + ":" + operatedIp, operationType, operatedDate, statusMess, serverName, orgName + "-" + resourceName + ":" + accName + ":" + sharedUserName + ":" + reason + ":" + auditId + ":" + autoLogonSessionId);
                        }
                    } else if (!MSPUtil.isMSPEnabled) {
                        // Ordinary resource events carry resource, account, shared user and
                        // reason. MSP prefixes the organization with a hyphen, as in
                        // O-web:root:N/A:r.
                        message = SyslogMessageHandler.createSyslogMessage("ResourceAudit:" + operatedName + ":" + operatedIp, operationType, operatedDate, statusMess, serverName, resourceName + ":" + accName + ":" + sharedUserName + ":" + reason);
                    } else {
                        message = SyslogMessageHandler.createSyslogMessage("ResourceAudit:" + operatedName + ":" + operatedIp, operationType, operatedDate, statusMess, serverName, orgName + "-" + resourceName + ":" + accName + ":" + sharedUserName + ":" + reason);
                    }
                }

                // Logged at FINEST, so the full text appears only when that level is enabled for
                // this logger.
                log.log(Level.FINEST, "Message in syslog    : {0}", message);
                json.put("message", message);
            }
            return json;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns all rows, enabled or not, filtered by app name. No OAuth entry is appended and hosts
     * are not resolved.
     */
    public static JSONArray getSyslogSettingCredential(String appName) throws Exception{
        return EventLoggingUtils.getSyslogSettingCredential(false, appName);
    }

    /**
     * Reads Ptrx_SyslogCollector, optionally only rows with IS_ENABLED true, into a JSON array of
     * per-collector settings. An empty appName keeps every row; any other value keeps only rows
     * whose COLLECTOR_APPNAME equals it exactly; null keeps none. Failures are printed, and
     * whatever was built so far is returned.
     */
    public static JSONArray getSyslogSettingCredential(boolean includeOnlyEnabledApps, String appName) throws Exception{
        JSONArray syslogConfig = new JSONArray();
        try {
            Criteria criteria = null;
            if(includeOnlyEnabledApps){
                // With no filter the criteria stays null, and the get call reads the whole table.
                criteria = new Criteria(Column.getColumn("Ptrx_SyslogCollector", "IS_ENABLED"), true, 0);
            }
            DataObject obj = PersistenceHandler.persistence.get("Ptrx_SyslogCollector", criteria);
            for (Iterator it = obj.getRows("Ptrx_SyslogCollector"); it.hasNext(); ) {
                Row rw = (Row)it.next();
                JSONObject json = new JSONObject();
                String collectorAppName = (String)rw.get("COLLECTOR_APPNAME");
                if(!"".equals(appName) && !collectorAppName.equals(appName)){
                    continue;
                }
                String collectorName = (String)rw.get("COLLECTOR_NAME");
                String protocol = (String)rw.get("PROTOCOL");
                String facilityName = (String)rw.get("FACILITY_NAME");
                String messageFormat = (String)rw.get("MESSAGE_FORMAT");
                // The port is read as a Long and written under the key PORT, and the app name goes
                // under COLLECTOR_APP_NAME rather than the column name. Readers must use these
                // keys.
                Long collectorPort = (Long)rw.get("COLLECTOR_PORT");
                Long appId = rw.getLong("COLLECTOR_ID");
                if(includeOnlyEnabledApps) {
                    // Only the enabled-only path resolves the stored host through
                    // MSPUtil.getValidDevice, passing the port as a string. The appName-only
                    // overload returns the stored host unchanged.
                    collectorName = MSPUtil.getValidDevice(collectorName, String.valueOf(collectorPort));
                }
                json.put("COLLECTOR_APP_NAME",collectorAppName);
                json.put("COLLECTOR_NAME",collectorName);
                json.put("PROTOCOL",protocol);
                json.put("FACILITY_NAME",facilityName);
                json.put("MESSAGE_FORMAT",messageFormat);
                json.put("PORT",collectorPort);
                json.put("APP_ID",appId);
                syslogConfig.put(json);
            }
            // The OAuth entry is appended on every enabled-only call, whether or not that app is
            // switched on. sendSyslogMessage relies on this entry to reach the app.
            if(includeOnlyEnabledApps){
                JSONObject json = new JSONObject();
                json.put("COLLECTOR_APP_NAME","MicrosoftSentinel");
                syslogConfig.put(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syslogConfig;
    }

    /**
     * Same as isSyslogConfigured(""): true when any collector is enabled or the OAuth app status
     * is on.
     */
    public static boolean isSyslogConfigured() throws Exception{
        return isSyslogConfigured("");
    }

    /**
     * Answers from the enabled rows first. Example: "ELA" with an enabled row gives true, and
     * "ELA" without one gives false. The OAuth app name, or an empty or null name with no enabled
     * row, falls back to the OAuth app status. Failures are logged at SEVERE and read as false.
     */
    public static boolean isSyslogConfigured(String appName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_SyslogCollector", "IS_ENABLED"), true, 0);
            if (appName!=null && !appName.isEmpty()) {
                criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_SyslogCollector", "COLLECTOR_APPNAME"), appName, 0));
            }
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SyslogCollector", criteria);
            if (dataObj.containsTable("Ptrx_SyslogCollector")) {
                return true;
            } else if (appName!=null && !appName.isEmpty() && !"MicrosoftSentinel".equals(appName)) {
                    return false;
            } else {
                return OAuthAppUtils.getOAuthAppDetailsStatus("MicrosoftSentinel");
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Builds protocol choices as one object each for UDP, TCP and TLS, in that order, with
     * selected true only on the one equal to selected. Example: "TCP" gives
     * [{protocol:UDP},{protocol:TCP,selected:true},{protocol:TLS}]. Null or an unknown value marks
     * none. On an exception the partly filled array is returned.
     */
    public static JSONArray generateProtocol(String selected) {
        JSONArray protocol = null;
        String[] protocols = {"UDP", "TCP", "TLS"};
        try {
            protocol = new JSONArray();
            for (String proto : protocols) {
                JSONObject json = new JSONObject();
                if (proto.equals(selected)) {
                    json.put("protocol", proto);
                    json.put("selected", true);
                } else {
                    json.put("protocol", proto);
                }
                protocol.put(json);
            }
            return protocol;
        } catch (Exception e) {
            return protocol;
        }
    }

    /**
     * Same shape for the eleven facility names, AUTH through LOCAL7, under the key facility.
     * Example: "LOCAL3" marks only the seventh entry, and "local3" marks none because the match is
     * case-sensitive.
     */
    public static JSONArray generateFacilityName(String selected) {
        JSONArray facility = null;
        String[] facilities = {"AUTH", "AUTHPRIV", "USER", "LOCAL0", "LOCAL1", "LOCAL2", "LOCAL3", "LOCAL4", "LOCAL5", "LOCAL6", "LOCAL7"};
        try {
            facility = new JSONArray();
            for (String proto: facilities) {
                JSONObject json = new JSONObject();
                if (proto.equals(selected)) {
                    json.put("facility", proto);
                    json.put("selected", true);
                } else {
                    json.put("facility", proto);
                }
                facility.put(json);
            }
            return facility;
        } catch (Exception ignored) {
        }
        return facility;
    }

    /**
     * Switches ISSYSLOGNOTIFY on for every Ptrx_AuditConfiguration row with one update that has no
     * criteria. The table is read first only to skip the update when it is empty. Errors are
     * printed, not thrown, so syslogConfigSetting carries on to its audits.
     */
    public static void enableSyslogNotifications() {
        try {
            DataObject data = PersistenceHandler.persistence.get("Ptrx_AuditConfiguration", (Criteria) null);
            if (!data.isEmpty()) {
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AuditConfiguration");
                query.setUpdateColumn("ISSYSLOGNOTIFY", true);
                PersistenceHandler.persistence.update(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the SNMP trap receiver: every existing row is deleted and one new row inserted, so
     * this path keeps at most one receiver. Delete and insert are separate updates, so a failed
     * insert leaves no receiver. The community string is stored encrypted and is decrypted by
     * getTrapSettingCredential. Errors are printed, not thrown, and the audit is written only
     * after both updates succeed.
     */
    public static void trapConfigSetting(String receivername, Long trapport, String community) throws Exception {
        try {
            String key = null;
            String userName = PasstrixliteUtil.getLoginName();
            String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            // All rows are fetched so they can be marked for deletion in the same DataObject
            // before the new row is built.
            DataObject data = PersistenceHandler.persistence.get("Ptrx_SNMPTrapReceiver", (Criteria) null);
            data.deleteRows("Ptrx_SNMPTrapReceiver", (Criteria) null);
            PersistenceHandler.persistence.update(data);
            DataObject dobj = PersistenceHandler.getNewDO();
            Row actionRow = new Row("Ptrx_SNMPTrapReceiver");
            actionRow.set("RECEIVER_NAME", receivername);
            actionRow.set("RECEIVER_PORT", trapport);
            actionRow.set("COMMUNITY", PasstrixCryptoUtil.encrypt(community));
            dobj.addRow(actionRow);
            PersistenceHandler.persistence.update(dobj);
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.eventLoggingConfigurationModified, I18NUtil.getMsg("java.EventLoggingUtils.SNMP_Trap_Receiver_Configured"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True when Ptrx_SNMPTrapReceiver has rows. A lookup failure is printed and reported as false.
     */
    public static boolean isSNMPTrapConfigured() throws Exception{
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SNMPTrapReceiver", (Criteria) null);
            if (!dataObj.containsTable("Ptrx_SNMPTrapReceiver")) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns stored values only; the receiver host is not resolved through MSPUtil.
     */
    public static Hashtable getTrapSettingCredential() throws Exception{
        return EventLoggingUtils.getTrapSettingCredential(false);
    }

    /**
     * Returns the receiver as a Hashtable with RECEIVER_NAME, the decrypted COMMUNITY, and
     * RECEIVER_PORT as an Integer. With several rows, each one overwrites the keys, so the last
     * row read wins; with none, the table is empty. isSend true resolves the host through
     * MSPUtil.getValidDevice for sending.
     */
    public static Hashtable getTrapSettingCredential(boolean isSend) throws Exception{
        Hashtable trapSetingCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_SNMPTrapReceiver"));
            Column column = new Column("Ptrx_SNMPTrapReceiver", "*");
            queryImpl.addSelectColumn(column);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            String receiverName = null;
            String community = null;
            int trapPort = -1;
            for (Iterator it = obj.getRows("Ptrx_SNMPTrapReceiver"); it.hasNext(); ) {
                Row rw = (Row) it.next();
                receiverName = (String) rw.get("RECEIVER_NAME");
                community = PasstrixCryptoUtil.decrypt((String) rw.get("COMMUNITY"));
                // The port is parsed from its string form, so the column's numeric type does not
                // matter. A non-numeric value throws after the earlier keys are already in place.
                trapPort = Integer.parseInt(rw.get("RECEIVER_PORT").toString());
                if(isSend) {
                    receiverName = MSPUtil.getValidDevice(receiverName, String.valueOf(trapPort));
                }
                trapSetingCred.put("RECEIVER_NAME", receiverName);
                trapSetingCred.put("COMMUNITY", community);
                trapSetingCred.put("RECEIVER_PORT", Integer.valueOf(trapPort));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trapSetingCred;
    }

    /**
     * Sends one SNMP trap describing an event to the configured receiver. With no receiver row,
     * the Hashtable lookups return null, and the call ends in the catch block no later than when
     * the port is unboxed. Every failure is printed and nothing is thrown.
     */
    public static void sendSnmpTrap(String opertaionType, String operatedName, String operatedTime, String operatedIp, String resourceName, String accName, String reason, String auditUserName, String auditType) {
        try {
            String trapOID;
            // Two operation types use fixed trap OIDs and the rest are looked up by
            // SnmpTrapOID.getTrapOID. The comparison uses these exact English strings, so the two
            // types must be passed in this form.
            if ("Encryption Key Rotated".equals(opertaionType)) {
                trapOID = ".1.3.6.1.4.1.2162.100.4.1.2.130";
            } else if ("Encryption Key Rotation Failed".equals(opertaionType)) {
                trapOID = ".1.3.6.1.4.1.2162.100.4.1.2.131";
            } else {
                trapOID = SnmpTrapOID.getTrapOID(opertaionType);
            }
            Hashtable trapSetingCred = getTrapSettingCredential(true);
            SnmpTarget target = new SnmpTarget();
            // The target is set up in order: encoding, base OID, host and port from the receiver
            // settings, then version, community and the product MIB file. The MIB is loaded from
            // the server home's webapps tree by product name rather than from compiled MIBs.
            target.setCharacterEncoding("UTF-8");
            target.setSnmpOID(new SnmpOID(".1.3.6.1.4.1.2162.100.4"));
            target.setTargetHost((String) trapSetingCred.get("RECEIVER_NAME"));
            target.setTargetPort(((Integer) trapSetingCred.get("RECEIVER_PORT")).intValue());
            target.setLoadFromCompiledMibs(false);
            target.setSnmpVersion(1);
            target.loadMibs(PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "MIB" + File.separator + "MANAGEENGINE-" + ProductUtil.getProductName() + "-MIB");
            target.setCommunity((String) trapSetingCred.get("COMMUNITY"));
            // UserAudit traps carry five values and all other types six. Each value in message
            // pairs with the OID at the same index, so the two arrays must change together.
            if (auditType.equals("UserAudit")) {
                String[] oids = {".1.3.6.1.4.1.2162.100.4.1.1.7", ".1.3.6.1.4.1.2162.100.4.1.1.3", ".1.3.6.1.4.1.2162.100.4.1.1.4", ".1.3.6.1.4.1.2162.100.4.1.1.5", ".1.3.6.1.4.1.2162.100.4.1.1.6"};
                String[] message = {auditUserName, operatedName, operatedIp, operatedTime, reason};
                target.setObjectIDList(oids);
                target.snmpSendNotification(10000L, trapOID, message);
            } else {
                String[] oids = {".1.3.6.1.4.1.2162.100.4.1.1.1", ".1.3.6.1.4.1.2162.100.4.1.1.2", ".1.3.6.1.4.1.2162.100.4.1.1.3", ".1.3.6.1.4.1.2162.100.4.1.1.4", ".1.3.6.1.4.1.2162.100.4.1.1.5", ".1.3.6.1.4.1.2162.100.4.1.1.6"};
                String[] message = {resourceName, accName, operatedName, operatedIp, operatedTime, reason};
                target.setObjectIDList(oids);
                target.snmpSendNotification(10000L, trapOID, message);
            }
            target.releaseResources();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Routes one password or share-change action to syslog and SNMP trap alerts. The notification
     * ids for the action are looked up from notifiedResGrpId, and two flags derived from them
     * decide which channels fire. Each share-change type has its own block with its own message
     * keys. PASS_ACCESSED and the changed-type codes are handled at the end; any other action type
     * sends nothing.
     */
    public static void sendPasswordActionEvent(Long accountId, String actionType, String operatedTime, String operatedName, String operatedIp, ArrayList notifiedResGrpId) throws Exception {
        try {
            // These six codes are folded into PASS_CHANGED, so they are reported as a password
            // change by the final block below.
            if (actionType.equals("PASS_RGSHARCHANGED") || actionType.equals("PASS_RSHARCHANGED") || actionType.equals("PASS_ASHARCHANGED") || actionType.equals("PASS_RGUGSHARCHANGED") || actionType.equals("PASS_RUGSHARCHANGED") || actionType.equals("PASS_AUGSHARCHANGED")) {
                actionType = "PASS_CHANGED";
            }

            ArrayList resNotifyId = new ArrayList();
            // An empty notifiedResGrpId leaves resNotifyId empty, and that empty list is still
            // passed to getNotifyUserStat.
            if (notifiedResGrpId.size() != 0) {
                // The user and user-group share codes, including both spellings of the
                // group-to-user-group code, look up notification ids under PASS_SHARE_CHANGED. All
                // other codes use their own name.
                if (!actionType.equals("ResUPassword Share Changed") && !actionType.equals("ResGUPassword Share Changed") && !actionType.equals("UPASS_SHARE_CHANGED") && !actionType.equals("ResUGPassword Share Changed") && !actionType.equals("ResGUGPassword ShareChanged") && !actionType.equals("ResGUGPassword Share Changed") && !actionType.equals("UGPASS_SHARE_CHANGED")) {
                    resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId, actionType);
                } else {
                    resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId, "PASS_SHARE_CHANGED");
                }
            }

            // Both flags come from the same id list, queried with different codes. The first flag
            // gates every sendSyslogMessage call below and the second every sendSnmpTrap call.
            boolean sendSyslogStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "12");
            boolean sendSnmpTrapStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "13");
            String reason;
            String resName;
            String accountName;
            // Names are looked up inside each flag block, so nothing is read when a channel is
            // off. When both channels are on, each lookup is done twice.
            if (actionType.equals("ResGUPassword Share Changed")) {
                String groupName;
                if (sendSyslogStat) {
                    log.log(Level.INFO, "Going to send syslog alerts....");
                    // For group share codes, accountId is passed to getGroupName, and the account
                    // field is the localized N/A.
                    groupName = PMPUtils.getGroupName(accountId);
                    EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Group_Share_Changed"), operatedName, operatedTime, operatedIp, groupName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Group_Share_Changed"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }

                if (sendSnmpTrapStat) {
                    log.log(Level.INFO, "Going to send snmp trap alerts ....");
                    groupName = PMPUtils.getGroupName(accountId);
                    EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Group_Share_Changed"), operatedName, operatedTime, operatedIp, groupName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Group_Share_Changed"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

            if (actionType.equals("ResUPassword Share Changed")) {
                if (sendSyslogStat) {
                    log.log(Level.INFO, "Going to send syslog alerts ....");
                    // Here accountId is passed unchanged to getResourceName, whereas the
                    // account-level blocks first map it through getResourceId.
                    resName = PersistenceHandler.getResourceName(accountId);
                    EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_User_Share_Changed"), operatedName, operatedTime, operatedIp, resName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Share_Changed"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }

                if (sendSnmpTrapStat) {
                    log.log(Level.INFO, "Going to send snmp trap alerts....");
                    resName = PersistenceHandler.getResourceName(accountId);
                    EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_User_Share_Changed"), operatedName, operatedTime, operatedIp, resName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Share_Changed"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

            if (actionType.equals("UPASS_SHARE_CHANGED")) {
                if (sendSyslogStat) {
                    log.log(Level.INFO, "Going to send syslog alerts....");
                    // Account-level share codes resolve the resource from the account, then report
                    // both the resource and account names.
                    Long resId = PMPNotificationUtils.getResourceId(accountId);
                    resName = PersistenceHandler.getResourceName(resId);
                    accountName = PMPUtils.getAccountName(accountId);
                    EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.EventLoggingUtils.Account_User_Share_Changed"), operatedName, operatedTime, operatedIp, resName, accountName, I18NUserUtil.getMsg("java.EventLoggingUtils.Account_Share_Changed"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }

                if (sendSnmpTrapStat) {
                    log.log(Level.INFO, "Going to send snmp trap alerts....");
                    Long resId = PMPNotificationUtils.getResourceId(accountId);
                    resName = PersistenceHandler.getResourceName(resId);
                    accountName = PMPUtils.getAccountName(accountId);
                    EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.EventLoggingUtils.Account_User_Share_Changed"), operatedName, operatedTime, operatedIp, resName, accountName, I18NUserUtil.getMsg("java.EventLoggingUtils.Account_Share_Changed"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

            // Both spellings, with and without the space, reach this block.
            if (actionType.equals("ResGUGPassword ShareChanged") || actionType.equals("ResGUGPassword Share Changed")) {
                if (sendSyslogStat) {
                    log.log(Level.INFO, "Going to send syslog alerts....");
                    resName = PMPUtils.getGroupName(accountId);
                    EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Group_User_Group_Share"), operatedName, operatedTime, operatedIp, resName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Group_Share_to_User"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }

                if (sendSnmpTrapStat) {
                    log.log(Level.INFO, "Going to send snmp trap alerts ....");
                    resName = PMPUtils.getGroupName(accountId);
                    EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Group_User_Group_Share"), operatedName, operatedTime, operatedIp, resName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Group_Share_to_User"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

            if (actionType.equals("ResUGPassword Share Changed")) {
                if (sendSyslogStat) {
                    log.log(Level.INFO, "Going to send syslog alerts....");
                    // As in the resource-user block, accountId is passed straight to
                    // getResourceName.
                    resName = PersistenceHandler.getResourceName(accountId);
                    EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_User_Group_Share_Changed"), operatedName, operatedTime, operatedIp, resName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Share_to_User_Group"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }

                if (sendSnmpTrapStat) {
                    log.log(Level.INFO, "Going to send snmp trap alerts....");
                    resName = PersistenceHandler.getResourceName(accountId);
                    EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_User_Share_Changed"), operatedName, operatedTime, operatedIp, resName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.Resource_Share_to_User_Group"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

            if (actionType.equals("UGPASS_SHARE_CHANGED")) {
                if (sendSyslogStat) {
                    log.log(Level.INFO, "Going to send syslog alerts ....");
                    // Same lookups as the UPASS_SHARE_CHANGED block, with the user-group message
                    // keys.
                    Long resId = PMPNotificationUtils.getResourceId(accountId);
                    resName = PersistenceHandler.getResourceName(resId);
                    accountName = PMPUtils.getAccountName(accountId);
                    EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.EventLoggingUtils.Account_User_Group_Share_Changed"), operatedName, operatedTime, operatedIp, resName, accountName, I18NUserUtil.getMsg("java.EventLoggingUtils.Account_Share_to_User_Group"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }

                if (sendSnmpTrapStat) {
                    log.log(Level.INFO, "Going to send snmp trap alerts ....");
                    Long resId = PMPNotificationUtils.getResourceId(accountId);
                    resName = PersistenceHandler.getResourceName(resId);
                    accountName = PMPUtils.getAccountName(accountId);
                    EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.EventLoggingUtils.Account_User_Group_Share_Changed"), operatedName, operatedTime, operatedIp, resName, accountName, I18NUserUtil.getMsg("java.EventLoggingUtils.Account_Share_to_User_Group"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

            // The negated test lets every non-change code into the first branch, where only
            // PASS_ACCESSED sends anything; share codes already handled above pass through without
            // a second alert. PASS_VIOLATED, PASS_EXCHANGED and PASS_CHANGED all go to the else
            // branch.
            if (!actionType.equals("PASS_VIOLATED") && !actionType.equals("PASS_EXCHANGED") && !actionType.equals("PASS_CHANGED")) {
                if (actionType.equals("PASS_ACCESSED")) {
                    if (sendSyslogStat) {
                        log.log(Level.INFO, "Going to send syslog alerts ....");
                        Long resId = PMPNotificationUtils.getResourceId(accountId);
                        resName = PersistenceHandler.getResourceName(resId);
                        accountName = PMPUtils.getAccountName(accountId);
                        // AuditUtils builds the reason text from the retrieval label and the event
                        // details. It is built separately for each channel.
                        reason = AuditUtils.getReasonForPasswordAction(I18NUserUtil.getMsg("java.PMPUtils.Password_Retrieved"), operatedName, operatedTime, operatedIp, accountName, resName);
                        EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.PMPUtils.Password_Retrieved"), operatedName, operatedTime, operatedIp, resName, accountName, reason, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                    }

                    if (sendSnmpTrapStat) {
                        log.log(Level.INFO, "Going to send snmp trap alerts....");
                        Long resId = PMPNotificationUtils.getResourceId(accountId);
                        resName = PersistenceHandler.getResourceName(resId);
                        accountName = PMPUtils.getAccountName(accountId);
                        reason = AuditUtils.getReasonForPasswordAction(I18NUserUtil.getMsg("java.PMPUtils.Password_Retrieved"), operatedName, operatedTime, operatedIp, accountName, resName);
                        EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.PMPUtils.Password_Retrieved"), operatedName, operatedTime, operatedIp, resName, accountName, reason, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                    }
                }
            } else {
                if (sendSyslogStat) {
                    log.log(Level.INFO, "Going to send syslog alerts ....");
                    accountName = PMPUtils.getAccountName(accountId);
                    Long resId = PMPNotificationUtils.getResourceId(accountId);
                    resName = PersistenceHandler.getResourceName(resId);
                    // The changed label is used for all three codes, so a violation or exchange
                    // passed to this method is reported with the same text as a change.
                    reason = AuditUtils.getReasonForPasswordAction(I18NUserUtil.getMsg("java.ReportUtil.Password_Changed"), operatedName, operatedTime, operatedIp, accountName, resName);
                    EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.ReportUtil.Password_Changed"), operatedName, operatedTime, operatedIp, resName, accountName, reason, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }

                if (sendSnmpTrapStat) {
                    log.log(Level.INFO, "Going to send snmp trap alerts ....");
                    accountName = PMPUtils.getAccountName(accountId);
                    Long resId = PMPNotificationUtils.getResourceId(accountId);
                    resName = PersistenceHandler.getResourceName(resId);
                    reason = AuditUtils.getReasonForPasswordAction(I18NUserUtil.getMsg("java.ReportUtil.Password_Changed"), operatedName, operatedTime, operatedIp, accountName, resName);
                    EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.ReportUtil.Password_Changed"), operatedName, operatedTime, operatedIp, resName, accountName, reason, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends syslog and trap alerts for each policy-violating account in violatedAccIdMap, whose
     * keys are account ids and whose values are maps holding COMPLIANTREASON. Notification ids
     * come from accountId, wrapped in a one-item list and looked up under PASS_VIOLATED. Accounts
     * on certificate-type resources are skipped.
     */
    public static void sendPassViolatedEvent(Long accountId, HashMap violatedAccIdMap) throws Exception {
        try {
            ArrayList resNotifyId = new ArrayList();
            ArrayList resGrpId = new ArrayList();
            resGrpId.add(accountId);
            int accountIdsSize = violatedAccIdMap.size();
            Iterator it = violatedAccIdMap.keySet().iterator();
            ArrayList notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);
            if (notifiedResGrpId.size() != 0) {
                resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId, "PASS_VIOLATED");
            }

            boolean sendSyslogStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "12");
            boolean sendSnmpTrapStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "13");
            // The map is walked only when at least one channel is on. Each account's names are
            // looked up once per account and shared by both channels.
            if (sendSyslogStat || sendSnmpTrapStat) {
                while(it.hasNext()) {
                    log.log(Level.INFO, "Going to send syslog alerts for password in violation....");
                    Long accId = (Long)it.next();
                    Long resId = PMPNotificationUtils.getResourceId(accId);
                    String resType = PersistenceHandler.getOSType(resId);
                    boolean isCertificateEnabled = ResourceUtils.isCertificateType(resType);
                    if (!isCertificateEnabled) {
                        String accountName = PMPUtils.getAccountName(accId);
                        String resName = PersistenceHandler.getResourceName(resId);
                        HashMap complaintDetails = (HashMap)violatedAccIdMap.get(accId);
                        String complaint = (String)complaintDetails.get("COMPLIANTREASON");
                        if (sendSyslogStat) {
                            // Operator, time and IP are passed as the localized N/A to the syslog
                            // alert. The trap below gets the current time as a Timestamp string
                            // instead.
                            EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Violated"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), resName, accountName, complaint, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                        }

                        if (sendSnmpTrapStat) {
                            Long currentTime = System.currentTimeMillis();
                            // No event time is passed into this method, so the trap is stamped
                            // with the current time.
                            EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Violated"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), (new Timestamp(currentTime)).toString(), I18NUserUtil.getMsg("java.AddAccountAction.NA"), resName, accountName, complaint, I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the flow of sendPassViolatedEvent for a list of out-of-sync account ids, looked up
     * under PASS_OUTOFSYNC, with a fixed reason text. There is no certificate check, and the
     * syslog and trap alerts are sent in two separate passes over the list.
     */
    public static void sendPassOutofSyncEvent(Long accountId, ArrayList nsyncAccId) throws Exception {
        try {
            ArrayList resNotifyId = new ArrayList();
            ArrayList resGrpId = new ArrayList();
            resGrpId.add(accountId);
            int accountIdsSize = nsyncAccId.size();
            ArrayList notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);
            if (notifiedResGrpId.size() != 0) {
                resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId, "PASS_OUTOFSYNC");
            }

            boolean sendSyslogStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "12");
            boolean sendSnmpTrapStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "13");
            if (sendSyslogStat) {
                // Each pass repeats the account and resource lookups for every id.
                for(int k = 0; k < accountIdsSize; ++k) {
                    log.log(Level.INFO, "Going to send syslog alerts for password in out of sync....");
                    String accountName = PMPUtils.getAccountName((Long)nsyncAccId.get(k));
                    Long resId = PMPNotificationUtils.getResourceId((Long)nsyncAccId.get(k));
                    String resName = PersistenceHandler.getResourceName(resId);
                    EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Out_of_Sync"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), resName, accountName, I18NUserUtil.getMsg("java.EventLoggingUtils.Passwords_go_out_of_sync"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

            if (sendSnmpTrapStat) {
                for(int k = 0; k < accountIdsSize; ++k) {
                    log.log(Level.INFO, "Going to send snmp trap alerts for password in out of sync....");
                    Long currentTime = System.currentTimeMillis();
                    String accountName = PMPUtils.getAccountName((Long)nsyncAccId.get(k));
                    Long resId = PMPNotificationUtils.getResourceId((Long)nsyncAccId.get(k));
                    String resName = PersistenceHandler.getResourceName(resId);
                    EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Out_of_Sync"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), (new Timestamp(currentTime)).toString(), I18NUserUtil.getMsg("java.AddAccountAction.NA"), resName, accountName, I18NUserUtil.getMsg("java.EventLoggingUtils.Passwords_go_out_of_sync"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends expiry alerts for each id in expAccIds, looked up under PASS_EXPIRED. The reason is
     * the localized expired-on text, filled with the expiry date from ResourceUtils.
     */
    public static void sendExpiryEvent(Long accountId, ArrayList expAccIds, ArrayList accIdsToExp) throws Exception {
        try {
            ArrayList resNotifyId = new ArrayList();
            ArrayList resGrpId = new ArrayList();
            int accountIdsSize = expAccIds.size();
            resGrpId.add(accountId);
            ArrayList notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);
            if (notifiedResGrpId.size() != 0) {
                resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId, "PASS_EXPIRED");
            }

            boolean sendSyslogStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "12");
            boolean sendSnmpTrapStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "13");
            String expiryDate;
            String resName;
            if (sendSyslogStat) {
                for(int k = 0; k < accountIdsSize; ++k) {
                    log.log(Level.INFO, "Going to send syslog alerts for expired password....");
                    String accountName = PMPUtils.getAccountName((Long)expAccIds.get(k));
                    Long resId = PMPNotificationUtils.getResourceId((Long)expAccIds.get(k));
                    resName = PersistenceHandler.getResourceName(resId);
                    expiryDate = ResourceUtils.getExpiryDate((Long)expAccIds.get(k));
                    EventLoggingUtils.sendSyslogMessage(I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Expired"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), resName, accountName, I18NUserUtil.getMsg("java.EventLoggingUtils.Expired_on_expiryDate", expiryDate), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

            if (sendSnmpTrapStat) {
                for(int k = 0; k < accountIdsSize; ++k) {
                    log.log(Level.INFO, "Going to send snmp trap alerts for expired password....");
                    Long currentTime = System.currentTimeMillis();
                    String accountName = PMPUtils.getAccountName((Long)expAccIds.get(k));
                    Long resId = PMPNotificationUtils.getResourceId((Long)expAccIds.get(k));
                    resName = PersistenceHandler.getResourceName(resId);
                    expiryDate = ResourceUtils.getExpiryDate((Long)expAccIds.get(k));
                    // The trap time is the current time as a Timestamp string; the expiry date
                    // goes only into the reason.
                    EventLoggingUtils.sendSnmpTrap(I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Expired"), "N/A", (new Timestamp(currentTime)).toString(), I18NUserUtil.getMsg("java.AddAccountAction.NA"), resName, accountName, I18NUserUtil.getMsg("java.EventLoggingUtils.Expired_on_expiryDate", expiryDate), I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.EventLoggingUtils.ResourceAudit"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up one audit row by AUDITID in the table named by MSPUtil.getAuditTableName and
     * returns its USERNAME and LUSER as JSON. It returns null when no row matches, and uses only
     * the first row when several match. Errors propagate to the caller; sendSyslogMessage catches
     * them.
     */
    public static JSONObject getAuditDetailsByAuditID(Long auditID) throws Exception{
        String auditTableName = MSPUtil.getAuditTableName();
        Criteria criteria = new Criteria(new Column(auditTableName,"AUDITID"),auditID,0);
        DataObject dataObj = PersistenceHandler.getObjects(auditTableName, criteria);
        Iterator<Row> iterator = dataObj.getRows(auditTableName);
        Row row = null;
        if(iterator.hasNext()){
            row = iterator.next();

        }else{
            return null;
        }

        return new JSONObject().put("USERNAME",row.get("USERNAME")).put("LUSER",row.get("LUSER"));
    }
}
