/*
 * Builds and sends syslog messages for audit events. getSyslogConfigurationDetails turns stored
 * collector settings into the config map that makeAndSendMessage reads. In that map, version
 * decides whether a native header is added, protocol picks TCP/TLS or UDP delivery through
 * PasstrixSyslogForwarder, and a precomputed priority fills the header's angle-bracket field.
 * createSyslogMessage builds the space-separated event text, and getPriority combines facility and
 * severity names through two static lookup tables.
 */
package com.adventnet.passtrix;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.logging.log4j.core.net.Facility;
import org.json.JSONObject;

public class SyslogMessageHandler {

    private static Logger log = Logger.getLogger(SyslogMessageHandler.class.getName());
    /**
     * Lower-case facility names mapped to log4j Facility codes, such as user to 1 and local0 to
     * 16.
     */
    private static final Map<String, Integer> FACILITY_MAP = new HashMap();
    /**
     * Lower-case severity names mapped to the syslog severity levels, from 0 for emergency to 7
     * for debug.
     */
    private static final Map<String, Integer> SEVERITY_MAP = new HashMap();

    static {
        FACILITY_MAP.put("kern", Integer.valueOf(org.apache.logging.log4j.core.net.Facility.KERN.getCode()));
        FACILITY_MAP.put("user", Integer.valueOf(Facility.USER.getCode()));
        FACILITY_MAP.put("mail", Integer.valueOf(Facility.MAIL.getCode()));
        FACILITY_MAP.put("daemon", Integer.valueOf(Facility.DAEMON.getCode()));
        FACILITY_MAP.put("auth", Integer.valueOf(Facility.AUTH.getCode()));
        FACILITY_MAP.put("syslog", Integer.valueOf(Facility.SYSLOG.getCode()));
        FACILITY_MAP.put("lpr", Integer.valueOf(Facility.LPR.getCode()));
        FACILITY_MAP.put("news", Integer.valueOf(Facility.NEWS.getCode()));
        FACILITY_MAP.put("uucp", Integer.valueOf(Facility.UUCP.getCode()));
        FACILITY_MAP.put("cron", Integer.valueOf(Facility.CRON.getCode()));
        FACILITY_MAP.put("authpriv", Integer.valueOf(Facility.AUTHPRIV.getCode()));
        FACILITY_MAP.put("ftp", Integer.valueOf(Facility.FTP.getCode()));
        FACILITY_MAP.put("local0", Integer.valueOf(Facility.LOCAL0.getCode()));
        FACILITY_MAP.put("local1", Integer.valueOf(Facility.LOCAL1.getCode()));
        FACILITY_MAP.put("local2", Integer.valueOf(Facility.LOCAL2.getCode()));
        FACILITY_MAP.put("local3", Integer.valueOf(Facility.LOCAL3.getCode()));
        FACILITY_MAP.put("local4", Integer.valueOf(Facility.LOCAL4.getCode()));
        FACILITY_MAP.put("local5", Integer.valueOf(Facility.LOCAL5.getCode()));
        FACILITY_MAP.put("local6", Integer.valueOf(Facility.LOCAL6.getCode()));
        FACILITY_MAP.put("local7", Integer.valueOf(Facility.LOCAL7.getCode()));

        SEVERITY_MAP.put("emergency", Integer.valueOf(0));
        SEVERITY_MAP.put("alert", Integer.valueOf(1));
        SEVERITY_MAP.put("critical", Integer.valueOf(2));
        SEVERITY_MAP.put("error", Integer.valueOf(3));
        SEVERITY_MAP.put("warning", Integer.valueOf(4));
        SEVERITY_MAP.put("notice", Integer.valueOf(5));
        SEVERITY_MAP.put("info", Integer.valueOf(6));
        SEVERITY_MAP.put("debug", Integer.valueOf(7));
    }

    /**
     * Computes facility times 8 plus severity after lower-casing both names. For example, "local0"
     * and "Info" give 16 × 8 + 6 = 134. Both names must be keys of the two tables.
     */
    public static int getPriority(String facilityName, String severityName) {
        Integer facility = FACILITY_MAP.get(facilityName.toLowerCase());
        Integer severity = SEVERITY_MAP.get(severityName.toLowerCase());

        return facility.intValue() * 8 + severity.intValue();
    }

    /**
     * The header is only the priority number as a string; syslogFormatMessageViaNative wraps it in
     * angle brackets.
     */
    public static String getSyslogHeader(String facilityName, String severityName) {
        return "" + getPriority(facilityName, severityName);
    }

    /**
     * Only RFC 3164 and LEEF messages get the native header; other versions go out as passed. The
     * protocol is matched without regard to case: tcp and tls use tcpSend and udp uses udpSend.
     * Any other protocol sends nothing and still returns true. Any exception is logged and makes
     * the result false.
     */
    protected static boolean makeAndSendMessage(String message, HashMap config) {
        boolean retval = true;
        try {
            if (("3164".equals(config.get("version"))) || ("LEEF".equals(config.get("version")))) {
                message = syslogFormatMessageViaNative(message, config);
            }
            log.log(Level.FINEST,"Message in Syslog : {0}",message);
            PasstrixSyslogForwarder syslogForwarder = new PasstrixSyslogForwarder();
            String protocol = (String) config.get("protocol");
            if (("tcp".equalsIgnoreCase(protocol)) || ("tls".equalsIgnoreCase(protocol))) {
                retval = syslogForwarder.tcpSend(message, config);
            } else if ("udp".equalsIgnoreCase(protocol)) {
                retval = syslogForwarder.udpSend(message, config);
            }
        } catch (Exception e) {
            log.log(Level.INFO,"SyslogForwarder.sendMessage", e);
            retval = false;
        }
        return retval;
    }

    /**
     * Leaves formatting of a message map to the forwarder's own formatMessage.
     */
    protected static String syslogFormatMessageViaADSF(HashMap msg, HashMap config) {
        PasstrixSyslogForwarder syslogForwarder = new PasstrixSyslogForwarder();
        return syslogForwarder.formatMessage(msg, config);
    }

    /**
     * Produces "<priority>Mmm dd HH:mm:ss host message" from config's severity entry and the local
     * host name. The English locale keeps month abbreviations the same on every system locale. If
     * the host lookup throws, "Unknown Host" takes its place, and a null msg yields null.
     */
    protected static String syslogFormatMessageViaNative(String msg, HashMap config) {
        String message = null;
        if (msg != null) {
            String time = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            try {
                String host = InetAddress.getLocalHost().getHostName();
                message = String.format("<%s>%s %s %s", new Object[]{config.get("severity"), time, host, msg});
            } catch (Exception e) {
                message = String.format("<%s>%s Unknown Host %s", new Object[]{config.get("severity"), time, msg});
            }
        }
        return message;
    }

    /**
     * Fields are joined by single spaces, so spaces inside userId, eventType and affectedResource
     * become underscores; an event type of "Password Retrieved" becomes "Password_Retrieved".
     * Status and origination are left unchanged, and the timestamp is written as yyyy/MM/dd
     * HH:mm:ss.
     */
    public static String createSyslogMessage(String userId, String eventType, Date timestamp, String status, String origination, String affectedResource) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String formattedDateTime = dateTimeFormat.format(timestamp);

        String formattedUserId = userId.replace(" ", "_");
        String formattedEventType = eventType.replace(" ", "_");
        affectedResource = affectedResource.replace(" ", "_");

        return formattedUserId + " " + formattedEventType + " " + formattedDateTime + " " + status + " " + origination + " " + affectedResource;
    }

    protected static HashMap getSyslogConfigurationDetails(JSONObject syslogSettingCred, HashMap<String, String> msg, Long auditId) throws Exception {
        HashMap<String, Object> config = new HashMap();

        String syslogFormat = (String) syslogSettingCred.get("MESSAGE_FORMAT");

        // Maps RFC_3164, RFC_5424, CEF and LEEF to short version codes. Any other format gives an
        // empty version, which makes makeAndSendMessage skip the native header.
        String version = "RFC_3164".equals(syslogFormat) ? "3164" : "RFC_5424".equals(syslogFormat) ? "5424" : "CEF".equals(syslogFormat) ? "CEF" : "LEEF".equals(syslogFormat) ? "LEEF" : "";

        config.put("version", version);
        config.put("protocol", syslogSettingCred.get("PROTOCOL"));
        config.put("HOST", syslogSettingCred.get("COLLECTOR_NAME"));
        config.put("PORT", syslogSettingCred.get("PORT").toString());
        config.put("cefVersion", "CEF:0");
        config.put("cefDeviceVendor", "ManageEngine");
        config.put("cefDeviceVersion", PMPUtils.getProductBuildNumber().toString());
        // With no audit id the event class id is the Long 1; otherwise it is the id as a String.
        config.put("cefDeviceEventClassId", auditId == null ? Long.valueOf(1L) : auditId.toString());
        config.put("cefEventDescription", msg.get("Operation Type"));
        config.put("cefSeverity", "5");
        // The "severity" entry holds the full priority for FACILITY_NAME at Info level, such as
        // 134 for local0, and the native formatter places it inside the angle brackets.
        String severity = getSyslogHeader(syslogSettingCred.get("FACILITY_NAME").toString(), "Info");
        config.put("severity", severity);
        config.put("PRODUCT_NAME", ProductUtil.getProductName());
        config.put("hostNameSeparator", "  ");
        config.put("keyPrefix", " ");
        config.put("keyValueSeparator", ":");
        config.put("valueSuffix", "  ");

        return config;
    }
}
