package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.HttpCookie;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.MSPWebClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.notification.types.bellnotification.ConcurrentSessionUsersCount;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.me.tools.zcutil.METrack;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PMPUtils {
    private static Logger log = Logger.getLogger(com.adventnet.passtrix.PMPUtils.class.getName());
    private static METrack meTrack = null;

    public static String userAgentPlatform(String userAgent)
            throws Exception {
        // A null or unmatched user agent counts as "PC".
        String platform = "PC";
        if (userAgent == null) return platform;
        userAgent = userAgent.toLowerCase();

        // "mobile" is tested before "tablet", so a string containing both is reported as MOBILE.
        if (userAgent.contains("mobile")) {
            platform = "MOBILE";
        } else if (userAgent.contains("tablet")) {
            platform = "TABLET";
        } else if (userAgent.contains("smart-tv") || userAgent.contains("TV")) {
            platform = "SMART TV";
        }

        return platform;
    }

    public static String userAgentType(String userAgent) throws Exception {
        String browser = "unknown";
        String os = "unknown";
        String platform = "unknown";

        if (userAgent == null) return browser + "_" + os + "_" + platform;
        platform = userAgentPlatform(userAgent);
        userAgent = userAgent.toLowerCase();

        // The order of this chain decides the result: the first matching branch wins. "edg" also
        // matches the shorter Edge token.
        if ((userAgent.contains("edge")) || (userAgent.contains("edg"))) {
            browser = "EDGE";
        } else if (userAgent.contains("epiphany")) {
            browser = "EPIPHANY";
        }
        else if (((userAgent.contains("chrome")) || (userAgent.contains("crmo")) || (userAgent.contains("crios"))) && !userAgent.contains("firefox") && !userAgent.contains("chromeplus") && !userAgent.contains("chromium") && !userAgent.contains("edge") && !userAgent.contains("epiphany") && !userAgent.contains("msie") && !userAgent.contains("midori") && !userAgent.contains("opr")) {
            browser = "CHROME";
        } else if (userAgent.contains("firefox") && !userAgent.contains("navigator")) {
            browser = "FIREFOX";
        } else if (userAgent.contains("safari") && !userAgent.contains("arora") && !userAgent.contains("ucbrowser") && !userAgent.contains("iemobile") && !userAgent.contains("nokia") && !userAgent.contains("origin") && !userAgent.contains("midori") && !userAgent.contains("kindle") && !userAgent.contains("opr") && !userAgent.contains("mercury")) {
            browser = "SAFARI";
        } else if (((userAgent.contains("msie")) && !(userAgent.contains("netscape"))) || ((userAgent.contains("trident")) && !(userAgent.contains("ibrowser")))) {
            browser = "INTERNET EXPLORER";
        } else if (userAgent.contains("chromium") && !userAgent.contains("epiphany")) {
            browser = "CHROMIUM";
        } else if (userAgent.contains("chromeplus")) {
            browser = "CHROMEPLUS";
        } else if (userAgent.contains("ucbrowser")) {
            browser = "ucbrowser";
        } else if (userAgent.contains("opera") || (userAgent.contains("opr"))) {
            browser = "OPERA";
        } else if (userAgent.contains("seamonkey") && !userAgent.contains("firefox")) {
            browser = "SEAMONKEY";
        } else if (userAgent.contains("midori") && !userAgent.contains("chrome") && !userAgent.contains("safari")) {
            browser = "MIDORI";
        } else if (userAgent.contains("mercury")) {
            browser = "MERCURY";
        } else if (userAgent.contains("firebird")) {
            browser = "FIREBIRD";
        } else if (userAgent.contains("ibrowser")) {
            browser = "IBROWSER";
        } else if (userAgent.contains("elinks")) {
            browser = "ELINKS";
        } else if (userAgent.contains("arora")) {
            browser = "ARORA";
        } else if (userAgent.contains("lynx")) {
            browser = "LYNX";
        } else if (userAgent.contains("origin")) {
            browser = "EA ORIGIN";
        } else if (userAgent.contains("kindle") && !userAgent.contains("safari")) {
            browser = "KINDLE";
        }

        // Windows is tested before Linux and Mac, so a string naming several systems reports the
        // first of these.
        if (userAgent.contains("windows")) {
            os = "WINDOWS";
        } else if (userAgent.contains("linux")) {
            os = "LINUX";
        } else if (userAgent.contains("macintosh") || userAgent.contains("mac os")) {
            os = "MAC";
        }

        // Result has the form browser_os_platform, e.g. "CHROME_WINDOWS_PC", or
        // "unknown_unknown_unknown" for a null agent. A string that matches no branch keeps
        // "unknown" in that slot.
        return browser + "_" + os + "_" + platform;
    }

    /**
     * Any exception, including a missing setting value, makes this return false, so the banner is
     * treated as enabled.
     */
    public static boolean isBannerMsgDisabledGlobally() {
        try {
            return getGeneralsettingOption("DISABLE_BANNER_MESSAGE").equals("true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSecurityMessageDisabled() {
        try {
            return "true".equals(getGeneralsettingOption("DISABLE_SECURITY_MESSAGE"));
        } catch (final Exception exp) {
            log.log(Level.INFO, exp.getMessage(), exp);
        }
        return false;
    }

    public static boolean isResourceDisableActionEnabled() {
        try {
            return "true".equals(PasstrixliteUtil.getSystemProperty("resource.disable.action"));
        } catch (final Exception exp) {
            log.log(Level.INFO, exp.getMessage(), exp);
        }
        return false;
    }
    
    /**
     * The first call for a user with no Ptrx_TabPreference row inserts one with the banner shown
     * and returns false. Any failure returns true, so the banner stays hidden on error.
     */
    public static boolean isBannerMsgDisabledForUser(Long userId) {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", "USERID", userId);
            if (dataObj.containsTable("Ptrx_TabPreference")) {
                Row row = dataObj.getFirstRow("Ptrx_TabPreference");
                return row.get("HIDEBANNERMESSAGE").toString().equals("true");
            } else {
                DataObject dobj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_TabPreference");
                row.set("USERID", userId);
                row.set("HIDEBANNERMESSAGE", Boolean.valueOf(false));
                dobj.addRow(row);
                PersistenceHandler.update(dobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Same pattern as isBannerMsgDisabledForUser, for the PMP/PAM message flag: a missing row is
     * created with the flag false, and errors return true.
     */
    public static boolean isPMPPAMMsgDisabledForUser(Long userId) {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", "USERID", userId);
            if (dataObj.containsTable("Ptrx_TabPreference")) {
                Row row = dataObj.getFirstRow("Ptrx_TabPreference");
                return "true".equals(row.get("HIDEPMPPAMMESSAGE").toString());
            } else {
                DataObject dobj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_TabPreference");
                row.set("USERID", userId);
                row.set("HIDEPMPPAMMESSAGE", Boolean.valueOf(false));
                dobj.addRow(row);
                PersistenceHandler.update(dobj);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
            return true;
        }
        return false;
    }

    /**
     * Uses only the first record returned by the report. Returns null when there are no records or
     * the fetch fails. userId is not read here.
     */
    public static Properties getBannerMessage(Long userId) {
        Properties bannerProperties = null;
        Properties meTrackProp = null;
        try {
            meTrackProp = getMETrackProxyProp();
            Vector<Properties> records = METrack.getZCUtil().viewRecordAsVector("Password_Manager_Pro_Banner_Details_Report", null, meTrackProp);
            if (!records.isEmpty()) {
                bannerProperties = (Properties) (records.toArray())[0];
                // A changed comment date re-enables the banner for all users; see
                // updateUserPreference.
                if (isNewComment(bannerProperties.getProperty("Comment_Date"))) {
                    updateUserPreference();
                }
            }
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception in getBannerMessage : {0}", exp.getMessage());
        }
        return bannerProperties;
    }

    /**
     * The update has no criteria, so it clears HIDEBANNERMESSAGE on every user's row at once. This
     * makes a new banner visible again to everyone who had dismissed the old one.
     */
    public static void updateUserPreference() {
        try {
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_TabPreference");
            updateQuery.setUpdateColumn("HIDEBANNERMESSAGE", false);
            PersistenceHandler.persistence.update(updateQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true even when the user has no Ptrx_TabPreference row; then nothing is changed.
     */
    public static boolean removeBannerMessage(Long userId) {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", "USERID", userId);
            if (dataObj.containsTable("Ptrx_TabPreference")) {
                Row row = dataObj.getFirstRow("Ptrx_TabPreference");
                row.set("HIDEBANNERMESSAGE", Boolean.valueOf(true));
                dataObj.updateRow(row);
                PersistenceHandler.update(dataObj);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Like removeBannerMessage: true is returned even when no row exists and nothing is updated.
     */
    public static boolean closePMPPAMMessage(Long userId) {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", "USERID", userId);
            if (dataObj.containsTable("Ptrx_TabPreference")) {
                Row row = dataObj.getFirstRow("Ptrx_TabPreference");
                row.set("HIDEPMPPAMMESSAGE", Boolean.valueOf(true));
                dataObj.updateRow(row);
                PersistenceHandler.update(dataObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the stored date exists and differs from the given one. The new date
     * is saved at the same time, so only the first caller after a change sees true and later calls
     * return false.
     */
    public static boolean isNewComment(String date) {
        DataObject dataObj = null;
        try {
            dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", "CONFKEY", "LAST_UPDATED_DATE");
            if (dataObj.containsTable("Ptrx_Configuration")) {
                Row row = dataObj.getFirstRow("Ptrx_Configuration");
                String lastUpdatedDate = (String) row.get("CONFVALUE");
                // A missing stored value is never filled in here, so with a null CONFVALUE this
                // method always returns false.
                if (lastUpdatedDate == null) {
                    return false;
                }
                if (!lastUpdatedDate.equals(date)) {
                    row.set("CONFVALUE", date);
                    dataObj.updateRow(row);
                    PersistenceHandler.update(dataObj);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any level other than INFO is logged at FINEST. Each entry is written as its Map.Entry
     * string, e.g. "key=value", and keys in keysToSkip are left out.
     */
    public static void skipKeysAndLogMap(Logger log, Level logLevel, Map<String, Object> rawValueMap, List<String> keysToSkip) {
        Consumer<String> logMethod = Level.INFO.equals(logLevel) ? log::info : log::finest;
        rawValueMap.entrySet().stream().filter(entry -> !keysToSkip.contains(entry.getKey())).map(entry -> entry.toString()).forEach(logMethod);
    }

    /**
     * Maps a field code to its PrivacySettingUtil text. An unknown code is returned as is, and a
     * null code gives null.
     */
    public static String getReason(String field) {
        String reason = null;
        if (field != null) {
            if ("URL".equals(field)) {
                reason = PrivacySettingUtil.url;
            } else if ("DNS".equals(field)) {
                reason = PrivacySettingUtil.dnsName;
            } else if ("EMAIL".equals(field)) {
                reason = PrivacySettingUtil.email;
            } else if ("AZURECLIENTID".equals(field)) {
                reason = PrivacySettingUtil.azureClientId;
            } else if ("SAMLISSUER".equals(field)) {
                reason = PrivacySettingUtil.samlIssuer;
            } else if ("SAMLLOGINURL".equals(field)) {
                reason = PrivacySettingUtil.samlLoginUrl;
            } else if ("SAMLLOGOUTURL".equals(field)) {
                reason = PrivacySettingUtil.samlLogoutUrl;
            } else if ("RADIUSSERVERNAME".equals(field)) {
                reason = PrivacySettingUtil.radiusServerName;
            } else if ("PROXYSERVER".equals(field)) {
                reason = PrivacySettingUtil.proxyServerName;
            } else if ("MAILACCESSURL".equals(field)) {
                reason = PrivacySettingUtil.mailAccessUrl;
            } else if ("PFAS_URL".equals(field)) {
                reason = PrivacySettingUtil.phoneFactorUrl;
            } else if ("RS_DNS".equals(field)) {
                reason = PrivacySettingUtil.radiusServerDnsName;
            } else if ("SNMPRHOST".equals(field)) {
                reason = PrivacySettingUtil.snmpReceiverHostName;
            } else if ("SNMPCHOST".equals(field)) {
                reason = PrivacySettingUtil.snmpCollectorHostName;
            } else if ("SDPOD_URL".equals(field)) {
                reason = PrivacySettingUtil.serviceDeskPlusODUrl;
            } else if ("SDPMSP_URL".equals(field)) {
                reason = PrivacySettingUtil.serviceDeskPlusMSPUrl;
            } else if ("SDPOP_URL".equals(field)) {
                reason = PrivacySettingUtil.serviceDeskPlusUrl;
            } else if ("SN_URL".equals(field)) {
                reason = PrivacySettingUtil.serviceNowUrl;
            } else if ("JSD_URL".equals(field)) {
                reason = PrivacySettingUtil.jiraSeviceDeskUrl;
            } else if ("BOXCLIENTID".equals(field)) {
                reason = PrivacySettingUtil.boxClientId;
            } else if ("APIHOSTNAME".equals(field)) {
                reason = PrivacySettingUtil.apiHostName;
            } else if ("MAILSERVERMAILID".equals(field)) {
                reason = PrivacySettingUtil.mailServerMailId;
            } else if ("BMC_URL".equals(field)) {
                reason = PrivacySettingUtil.bmcHelpdeskUrl;
            } else if ("REDIRECT_URL".equals(field)) {
                reason = PrivacySettingUtil.helpdeskRedirectUrl;
            } else if ("ZMSTORAGE_URL".equals(field)) {
                reason = PrivacySettingUtil.zmStorageUrl;
            } else if ("URL_LAUNCH".equals(field)) {
                reason = PrivacySettingUtil.urlLaunched;
            } else if ("VENDOR_CRED".equals(field)) {
                reason = PrivacySettingUtil.viewVendorCred;
            } else if ("MOBILE".equals(field)) {
                reason = PrivacySettingUtil.mobile;
            } else {
                reason = field;
            }
        }
        return reason;
    }

    /**
     * Only the landing server DNS codes are handled; any other field gives null.
     */
    public static String getReason(String field, String name) throws Exception {
        String reason = null;
        if ("LSP_DNS".equals(field)) {
            reason = I18NUserUtil.getMsg("java.resourceAudit.landing_server_primary_dns_name_seen", name);
        } else if ("LSS_DNS".equals(field)) {
            reason = I18NUserUtil.getMsg("java.resourceAudit.landing_server_secondary_dns_name_seen", name);
        }
        return reason;
    }

    /**
     * True if any Ptrx_Configuration row selected for OLD_BUILD_VERSION holds a value other than
     * null or the literal string "null".
     */
    public static Boolean isPPMBuild() throws Exception {
        Boolean isPPMBuild = false;
        Table table = new Table("Ptrx_Configuration");
        SelectQuery isPPMbuildQuery = new SelectQueryImpl(table);
        Column confId = new Column("Ptrx_Configuration", "CONFID");
        isPPMbuildQuery.addSelectColumn(confId);
        Column confKey = new Column("Ptrx_Configuration", "CONFKEY");
        isPPMbuildQuery.addSelectColumn(confKey);
        Column confValue = new Column("Ptrx_Configuration", "CONFVALUE");
        isPPMbuildQuery.addSelectColumn(confValue);
        Criteria previousBuildCriteria = new Criteria(confKey, "OLD_BUILD_VERSION", 0);
        isPPMbuildQuery.setCriteria(previousBuildCriteria);
        DataObject isPPMDO = PersistenceHandler.persistence.get(isPPMbuildQuery);
        Iterator rows = isPPMDO.getRows("Ptrx_Configuration");
        while (rows.hasNext()) {
            Row r = (Row) rows.next();
            String oldBuildNumber = (String) r.get("CONFVALUE");
            // Both the SQL null and the text "null" count as no previous build.
            if (oldBuildNumber != null && !"null".equals(oldBuildNumber)) {
                isPPMBuild = true;
            }
        }
        return isPPMBuild;
    }

    /**
     * Org details, session ids, user id and user name are read before
     * PasstrixliteUtil.invalidateSession below, since they come from the current session. Returns
     * "" unless MSP is enabled and the session holds an organization.
     */
    public static String invalidateSession(HttpServletRequest request, HttpServletResponse response) throws Exception {
        PasstrixliteUtil.removeSessionDataTypeAttribute(request, "ORGNAMEFORIPRESTRICTION");
        String resultUrl = "";
        String orgName = "";
        String orgIdStr = "";
        String userSessionsTableName = MSPUtil.getUserSessionsTableName(true);
        String auditTableName = MSPUtil.getAuditTableName(true);
        if (MSPUtil.isMSPEnabled) {
            orgIdStr = MSPWebClientUtil.getOrganizationFromSession(request);
            if ((orgIdStr != null) && (!"".equals(orgIdStr))) {
                String isMSPUser = MSPWebClientUtil.getIsMSPUserFromSession(request);
                if ("true".equals(isMSPUser)) {
                    orgName = MSPUtil.getMSPOrgLoginUrl();
                } else {
                    // A non-numeric organization id throws NumberFormatException here and aborts
                    // the logout.
                    Long orgId = new Long(orgIdStr);
                    orgName = OrganizationUtil.getInstance().getOrgLoginUrl(orgId);
                }
                resultUrl = orgName;
            }
        }
        Long sessionId = AuditUtils.getSessionId(request);
        PAMConnector.pamAccess.logoutACPSession(sessionId);
        Long userId = com.adventnet.passtrix.PMPUtils.getUserIdFromSession(request);
        Boolean isManagingOrg = false;
        // Org-manager sessions are only closed in MSP mode; otherwise this stays false.
        if (MSPUtil.isMSPEnabled) isManagingOrg = OrganizationUtil.isUserManagingAnyOrg(userId);
        String ssoFromCookie = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "JSESSIONIDSSO");
        Object sessionID = AuditUtils.getSessionIdFromSSOForROServer(ssoFromCookie);
        String userName = com.adventnet.passtrix.PMPUtils.getUserName(userId);

        // On an RO server the session id derived from the SSO cookie is used; otherwise the id
        // from the request is used.
        AutologonUtils.terminateAllUserRemoteSessions(ClientUtil.isROServer() ? sessionID : sessionId, true);
        
        String ipAddress = ClientUtil.getRemoteHost(request);
        SecurityUtil.removeCSRFCookie(request, response);
        clearAuthKeyCookie(request, response);
        PasstrixliteUtil.invalidateSession(request);
        if (ClientUtil.isROServer()) {
            AuditUtils.updateLogoutUserSession(sessionID, userSessionsTableName);
            PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.userLoggedout, "N/A");
        } else {
            PMPAPIUtil.inactivateAddonSession(sessionID, userSessionsTableName, userName, ipAddress, response, auditTableName, userId);
            AuditUtils.updateUserSession(sessionId, userSessionsTableName);
        }
        if ((isManagingOrg)) {
            if (ClientUtil.isROServer()) {
                AuditUtils.closeOrgManagerUserSessionsForRO(sessionID);
            } else {
                AuditUtils.closeOrgManagerUserSessions(sessionId);
            }
        }
        ConcurrentSessionUsersCount.updateBadgeCount();
        return resultUrl;
    }

    /**
     * Max-Age 0 with path "/" tells the browser to drop the cookie. A cookie is only removed when
     * its path matches the one it was set with.
     */
    public static void clearAuthKeyCookie(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpCookie authCookie = new HttpCookie("AUTHKEY", "");
        authCookie.setPath("/");
        authCookie.setMaxAge(0);
        response.addHeader("Set-Cookie", authCookie.generateCookie());
    }

    public static String getSyncTypeName(Long osId) throws Exception {
        DataObject dobj = PersistenceHandler.persistence.get("Ptrx_ResourceSystem", new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), osId, 0));
        return (String) dobj.getFirstValue("Ptrx_ResourceSystem", "SYNCTYPE");
    }

    public static boolean isSparkSSHTerminal() {
        // Boolean.valueOf gives true only for "true" in any case; a missing property means false.
        boolean isSparkSSHTerminal = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("ssh.newterminal.enable"));
        return isSparkSSHTerminal;
    }

    /**
     * Runs only on the head server. The tracker is kept in the static meTrack field. Failures are
     * logged at FINER and do not stop startup.
     */
    public static void startMETrackThread() {
        try {
            if (ServerUtil.performThisOnlyOnHeadServer()) {
                String confDir = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf";
                Properties meTrackProp = getMETrackProxyProp();
                meTrack = new METrack(confDir, PasstrixliteUtil.getSystemProperty("server.home"), "mickeylite", null, null, true, meTrackProp, ProductUtil.getMETrackProductName());
                Thread meThread = new Thread(meTrack);
                meThread.start();
                log.log(Level.FINER, "Starting METracker .. ");
            }
        } catch (Exception exp) {
            log.log(Level.FINER, "Exception occured while starting METracker ");
        }
    }

    public static void doTempFilesDeleteOfFileUploads() {
        try {
            // server.dir is preferred and server.home is the fallback.
            String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
            homeDir = homeDir == null ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
            String tempDirPath = homeDir + File.separator + "logs";
            File fPath = new File(tempDirPath);
            // Matches names like "upload123.tmp". The "tmp" suffix is checked without a dot. If
            // the logs directory is missing, listFiles returns null and the loop below throws,
            // which the catch absorbs.
            File files[] = fPath.listFiles((dir, name) -> name.startsWith("upload") && name.endsWith("tmp"));
            for (File file : files) {
                if (file != null && file.exists()) {
                    // The result of delete is not checked, so a file that cannot be removed is
                    // skipped silently.
                    file.delete();
                }
            }
        } catch (Exception exp) {
            log.log(Level.FINER, "Exception occured while starting METracker " + exp.getMessage(), exp);
        }
    }
}
