package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PMPUtils
{
    private static Logger log = Logger.getLogger(PMPUtils.class.getName());

    public static String getProductBuildNumber() throws Exception {
        return String.valueOf(StandAloneUtils.buildNumber);
    }

    public static Properties getMETrackProxyProp() throws Exception {
        Properties meTrackProxyProp = null;
        try {
            final ArrayList proxyDetailsList = ProxyServerUtil.getProxyServerDetails();
            // The list is read by position. Index 0 must be the string "false" for properties to
            // be built. Indices 1 to 4 then supply server, port, user name and password. A null or
            // empty list leaves the result null.
            if (proxyDetailsList != null && !proxyDetailsList.isEmpty() && proxyDetailsList.get(0) != null && proxyDetailsList.get(0).toString().equals("false")) {
                final String proxy_server = proxyDetailsList.get(1).toString();
                final String proxy_port = proxyDetailsList.get(2).toString();
                final String proxy_username = proxyDetailsList.get(3).toString();
                String proxy_password = null;
                // Only the password slot is null-checked. The other slots are converted with
                // toString directly.
                if (proxyDetailsList.get(4) != null) {
                    proxy_password = proxyDetailsList.get(4).toString();
                }
                (meTrackProxyProp = new Properties()).setProperty("username", proxy_username);
                meTrackProxyProp.setProperty("password", proxy_password);
                meTrackProxyProp.setProperty("host", proxy_port);
                meTrackProxyProp.setProperty("port", proxy_server);
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
            meTrackProxyProp = null;
        }
        return meTrackProxyProp;
    }

    /**
     * Falls back to 22 when there is no row or no SSHPORT value. Lookup errors propagate to the
     * caller, unlike in the RDP and VNC port lookups below.
     */
    public static int getSSHPort(final String resourceId) throws Exception {
        final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
        if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
            final Row rw = obj.getRow("Ptrx_Resource");
            if (rw.get("SSHPORT") != null) {
                return ((Long)rw.get("SSHPORT")).intValue();
            }
        }
        return 22;
    }

    /**
     * Defaults to 3389 when the row is missing, PORT is not valid, or the lookup fails; failures
     * are only logged.
     */
    public static int getResourcePort(final String resourceId) {
        int rdpPort = 3389;
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
                final Row rw = obj.getRow("Ptrx_Resource");
                if (MSPUtil.isValid(rw.get("PORT"))) {
                    rdpPort = ((Long)rw.get("PORT")).intValue();
                }
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return rdpPort;
    }

    /**
     * Reads from Ptrx_VNCDetails, not Ptrx_Resource, and defaults to 5900 on a missing row, an
     * invalid PORT, or any error.
     */
    public static int getVNCPort(final String resourceId) {
        int vncPort = 5900;
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_VNCDetails", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_VNCDetails")) {
                final Row rw = obj.getRow("Ptrx_VNCDetails");
                if (MSPUtil.isValid(rw.get("PORT"))) {
                    vncPort = ((Long)rw.get("PORT")).intValue();
                }
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return vncPort;
    }

    /**
     * Never returns null: gives the empty string when no valid password is stored or the lookup
     * fails.
     */
    public static String getVNCPassword(final String resourceId) {
        String vncPassword = "";
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_VNCDetails", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_VNCDetails")) {
                final Row rw = obj.getRow("Ptrx_VNCDetails");
                if (MSPUtil.isValid(rw.get("PASSWD"))) {
                    vncPassword = rw.get("PASSWD").toString();
                }
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return vncPassword;
    }



    /**
     * This and the next two flag readers default to false when the row is missing or on any error,
     * including a null column value that fails the unboxing cast.
     */
    public static boolean isExecPwdAdm(final Long resourceId) {
        boolean execPwdAdm = false;
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
                final Row rw = obj.getRow("Ptrx_Resource");
                execPwdAdm = (boolean)rw.get("EXECUTE_PWDADM");
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return execPwdAdm;
    }

    public static boolean getDomainMemberRDP(final Long resourceId) {
        boolean domainMemberRDP = false;
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
                final Row rw = obj.getRow("Ptrx_Resource");
                domainMemberRDP = (boolean)rw.get("DOMAIN_MEMBER_RDP");
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return domainMemberRDP;
    }

    public static boolean getRestrictLocAccRDP(final Long resourceId) {
        boolean restcrictLocAccRDP = false;
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
                final Row rw = obj.getRow("Ptrx_Resource");
                restcrictLocAccRDP = (boolean)rw.get("RESTRICT_LOCAL_ACCOUNT_RDP");
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return restcrictLocAccRDP;
    }

    /**
     * Does nothing when the resource has no row. Persistence errors propagate to the caller.
     */
    public static void setRestrictLocAccRDP(final Long resourceId, final boolean restrict) throws Exception {
        final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
        if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
            final Row rw = obj.getRow("Ptrx_Resource");
            rw.set("RESTRICT_LOCAL_ACCOUNT_RDP", Boolean.valueOf(restrict));
            obj.updateRow(rw);
            PersistenceHandler.update(obj);
        }
    }

    /**
     * Only resources whose sync type is "windows" are changed and audited; others are skipped
     * without notice. A non-numeric id throws and stops the loop, leaving earlier ids already
     * updated.
     */
    public static void bulkUpdateRestrictLocAccRDP(final String[] resourceIds, final boolean restrict, final String loginUser, final String ipAddress) throws Exception {
        for (final String resourceId : resourceIds) {
            final Long resId = Long.parseLong(resourceId);
            final String syncType = PersistenceHandler.getSyncType(resId);
            if ("windows".equals(syncType)) {
                setRestrictLocAccRDP(resId, restrict);
                final String resourceName = PersistenceHandler.getResourceName(resId);
                final String message = restrict ? I18NUtil.getMsg("java.resources.BulkRestrictLocalRDP.Restrict_setting_enabled") : I18NUtil.getMsg("java.resources.BulkRestrictLocalRDP.Restrict_setting_disabled");
                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceModified, message);
            }
        }
    }

    /**
     * Returns null when the resource has no row or ALACCID is unset. Lookup errors propagate to
     * the caller.
     */
    public static Long getALAccountId(final String resourceId) throws Exception {
        final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
        if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
            final Row rw = obj.getRow("Ptrx_Resource");
            if (rw.get("ALACCID") != null) {
                return (Long)rw.get("ALACCID");
            }
        }
        return null;
    }

    /**
     * Rewrites gateway.conf under server.home/conf with the port key replaced and other keys kept
     * from the load. Properties.store does not keep the file's own comments and writes a timestamp
     * line. Load and store failures are printed and swallowed; only the close can throw to the
     * caller.
     */
    public static void setGatewayPortProperty(final String port) throws IOException {
        FileOutputStream out = null;
        try {
            final String home = PasstrixliteUtil.getSystemProperty("server.home");
            final String separator = File.separator;
            final Properties prop = new Properties();
            prop.load(new FileInputStream(new File(home + separator + "conf" + separator + "gateway.conf")));
            prop.remove("port");
            prop.setProperty("port", port);
            out = new FileOutputStream(new File(home + separator + "conf" + separator + "gateway.conf"));
            prop.store(out, null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Returns 0 when the file is missing or unreadable, or when the port key is absent or not a
     * number.
     */
    public static Long getGatewayPort() {
        long port = 0L;
        try {
            final String home = PasstrixliteUtil.getSystemProperty("server.home");
            final Properties prop = new Properties();
            prop.load(new FileInputStream(new File(home + File.separator + "conf" + File.separator + "gateway.conf")));
            port = Long.parseLong((String)prop.get("port"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return port;
    }
    

    /**
     * If a banner row exists, only the fields of the enabled banners are overwritten, so a
     * disabled banner's stored text survives. If no row exists, one is created only when login
     * content is given or a banner is enabled.
     */
    public static void updateLegalBannerMessage(String bannerLink, String policyBannerLink, String bannerButton, final ByteArrayInputStream is, final ByteArrayInputStream is1, final ByteArrayInputStream is2, final boolean isLegalBannerEnabled, final boolean isPolicyBannerEnabled) throws Exception {
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LegalBanner", null);
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            if (isLegalBannerEnabled && isPolicyBannerEnabled) {
                row.set("BANNER_LINK", bannerLink);
                row.set("BANNER_CONTENT", is);
                row.set("LOGIN_BUTTON", bannerButton);
                row.set("POLICY_BANNER_LINK", policyBannerLink);
                row.set("POLICY_BANNER_CONTENT", is2);
                row.set("ISLEGALBANNERENABLED", true);
                row.set("ISPOLICYBANNERENABLED", true);
            }
            else if (isLegalBannerEnabled) {
                row.set("BANNER_LINK", bannerLink);
                row.set("BANNER_CONTENT", is);
                row.set("LOGIN_BUTTON", bannerButton);
                row.set("ISLEGALBANNERENABLED", true);
                row.set("ISPOLICYBANNERENABLED", false);
            }
            else {
                row.set("POLICY_BANNER_LINK", policyBannerLink);
                row.set("POLICY_BANNER_CONTENT", is2);
                row.set("LOGIN_BUTTON", bannerButton);
                row.set("ISLEGALBANNERENABLED", false);
                row.set("ISPOLICYBANNERENABLED", isPolicyBannerEnabled);
            }
            // A null login stream keeps the stored login content unchanged.
            if (is1 != null) {
                row.set("LOGIN_CONTENT", is1);
            }
            dataObj.updateRow(row);
            PersistenceHandler.update(dataObj);
        }
        else {
            // Blank link and button text is replaced with localized defaults only when creating
            // the row. The update path stores blanks as given, and the getters below substitute
            // the defaults on read.
            if (bannerLink == null || (bannerLink != null && bannerLink.trim().equals(""))) {
                bannerLink = I18NUserUtil.getMsg("jsp.admin.Rebrand.terms_and_conditions");
            }
            if (policyBannerLink == null || (policyBannerLink != null && "".equals(policyBannerLink.trim()))) {
                policyBannerLink = I18NUserUtil.getMsg("jsp.admin.Rebrand.privacy_policy");
            }
            if (bannerButton == null || (bannerButton != null && bannerButton.trim().equals(""))) {
                bannerButton = I18NUserUtil.getMsg("jsp.admin.Rebrand.Accept_and_Login");
            }
            if (is1 != null || isLegalBannerEnabled || isPolicyBannerEnabled) {
                final Row row = new Row("Ptrx_LegalBanner");
                row.set("BANNER_LINK", bannerLink);
                row.set("POLICY_BANNER_LINK", policyBannerLink);
                row.set("LOGIN_BUTTON", bannerButton);
                row.set("BANNER_CONTENT", is);
                row.set("POLICY_BANNER_CONTENT", is2);
                if (is1 != null) {
                    row.set("LOGIN_CONTENT", is1);
                }
                row.set("ISLEGALBANNERENABLED", isLegalBannerEnabled);
                row.set("ISPOLICYBANNERENABLED", isPolicyBannerEnabled);
                dataObj.addRow(row);
                PersistenceHandler.update(dataObj);
            }
        }
    }

    public static DataObject getLegalBannerDO() throws Exception {
        return PersistenceHandler.getObjects("Ptrx_LegalBanner", null);
    }
    
    public static String getLegalBannerMessage() throws Exception {
        return getLegalBannerMessage("BANNER_CONTENT");
    }

    /**
     * Only policy content falls back to a localized default when null or blank. Legal banner and
     * login content return null in that case.
     */
    public static String getPolicyBannerMessage() throws Exception {
        String bannerMessage = getLegalBannerMessage("POLICY_BANNER_CONTENT");
        if (bannerMessage == null || "".equals(bannerMessage.trim())) {
            bannerMessage = I18NUtil.getMsg("jsp.admin.Rebrand.privacy_policy_content");
        }
        return bannerMessage;
    }
    
    public static String getLoginPageMessage() throws Exception {
        return getLegalBannerMessage("LOGIN_CONTENT");
    }

    /**
     * The column name serves as both the selected column and the result key. Only the first row is
     * read, decoded as UTF-8. Returns null when there is no row, the value is null, or the query
     * fails; the failure is only logged.
     */
    public static String getLegalBannerMessage(final String bannerOrLogin) throws Exception {
        final SelectQuery query = new SelectQueryImpl(new Table("Ptrx_LegalBanner"));
        query.addSelectColumn(Column.getColumn("Ptrx_LegalBanner", bannerOrLogin));
        try {
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); final DataSet dataSet = selectQueryUtil.execute(query)) {
                if (dataSet.next()) {
                    final byte[] bannerMessage = dataSet.getResultSetAdapter().getBytes(bannerOrLogin);
                    return (bannerMessage == null) ? null : new String(bannerMessage, StandardCharsets.UTF_8);
                }
            }
        }
        catch (Exception exception) {
            PMPUtils.log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return null;
    }
    
    /**
     * These getters read the first banner row and fall back to a localized default when there is
     * no row or the value is blank.
     */
    public static String getLegalBannerLink(final DataObject dataObj) throws Exception {
        String bannerMessage = null;
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            bannerMessage = (String)row.get("BANNER_LINK");
        }
        if (bannerMessage == null || (bannerMessage != null && bannerMessage.trim().equals(""))) {
            bannerMessage = I18NUserUtil.getMsg("jsp.admin.Rebrand.terms_and_conditions");
        }
        return bannerMessage;
    }

    public static String getPolicyBannerLink(final DataObject dataObj) throws Exception {
        String bannerMessage = null;
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            bannerMessage = (String)row.get("POLICY_BANNER_LINK");
        }
        if (bannerMessage == null || (bannerMessage != null && "".equals(bannerMessage.trim()))) {
            bannerMessage = I18NUserUtil.getMsg("jsp.admin.Rebrand.privacy_policy");
        }
        return bannerMessage;
    }
    
    public static String getLegalBannerButton(final DataObject dataObj) throws Exception {
        String bannerMessage = null;
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            bannerMessage = (String)row.get("LOGIN_BUTTON");
        }
        if (bannerMessage == null || (bannerMessage != null && bannerMessage.trim().equals(""))) {
            bannerMessage = I18NUserUtil.getMsg("jsp.admin.Rebrand.Accept_and_Login");
        }
        return bannerMessage;
    }
    
    /**
     * Both flags default to false when no row exists. A null flag value makes the unboxing cast
     * throw to the caller.
     */
    public static boolean isLegalBannerEnabled(final DataObject dataObj) throws Exception {
        boolean isLegalBannerEnabled = false;
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            isLegalBannerEnabled = (boolean)row.get("ISLEGALBANNERENABLED");
        }
        return isLegalBannerEnabled;
    }
    
    public static boolean isPolicyBannerEnabled(final DataObject dataObj) throws Exception {
        boolean isPolicyBannerEnabled = false;
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            isPolicyBannerEnabled = (boolean)row.get("ISPOLICYBANNERENABLED");
        }
        return isPolicyBannerEnabled;
    }

    /**
     * Only the first banner row is deleted.
     */
    public static void deleteLegalBannerMessage() throws Exception {
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LegalBanner", null);
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            PersistenceHandler.persistence.delete(row);
        }
    }

    public static boolean isRDPRecordingEnabled(final Long accID) {
        return isRecordingEnabled(accID, "RECORDRDPSESSION", "RECORDRDPSESSION");
    }

    public static boolean isVNCRecordingEnabled(final Long accID) {
        return isRecordingEnabled(accID, "RECORDVNCSESSION", "RECORDRDPSESSION");
    }

    public static boolean isCLIRecordingEnabled(final Long accID) {
        return isRecordingEnabled(accID, "RECORDCLISESSION", "RECORDCLISESSION");
    }

    /**
     * Returns true only when the setting named by configKey is on and the account's column is
     * true. A missing account or any error is logged at SEVERE and gives false.
     */
    public static boolean isRecordingEnabled(final Long accID, final String configKey, final String column) {
        boolean isEnabled = false;
        try {
            if (isSettingEnabled(configKey)) {
                final Criteria cri = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accID, 0);
                final DataObject dob = PersistenceHandler.getObjects("Ptrx_Account", cri);
                final boolean isRecordingEnabled = (boolean)dob.getFirstValue("Ptrx_Account", column);
                if (isRecordingEnabled) {
                    isEnabled = true;
                }
            }
        }
        catch (Exception ex) {
            PMPUtils.log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return isEnabled;
    }

    /**
     * Returns null when there is no row or on any error.
     */
    public static String getresourceURL(final Long id) {
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", id);
            String account = null;
            if (obj.containsTable("Ptrx_Resource")) {
                final Row rw = obj.getRow("Ptrx_Resource");
                account = (String)rw.get("RESOURCEURL");
            }
            return account;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Access is granted when the status is outside 1..4. For example, 0 or 5 allow access, while 1
     * through 4 deny it.
     */
    public static boolean isResourceAccessAllowed(final Long accountId, final Long resourceId, final Long userId) throws Exception {
        boolean isAllowed = false;
        final int status = AccessControlUtils.isAccountAccessAllowed(accountId, resourceId, userId);
        if (status < 1 || status > 4) {
            isAllowed = true;
        }
        return isAllowed;
    }

    /**
     * purge_audit must be a digit string above zero. Anything else, including blank or zero, is
     * stored as -1, which turns scheduled purging off. A digit string too long for a long makes
     * parseLong throw before any setting is saved.
     */
    public static void updateRecordedSessionsPurge(final HttpServletRequest request) throws Exception {
        String purgeAudit = request.getParameter("purge_audit");
        final String dateformat = request.getParameter("dateformat");
        if (purgeAudit == null || purgeAudit.trim().isEmpty() || !ClientUtil.validateInput("[0-9]+", purgeAudit) || Long.parseLong(purgeAudit) <= 0L) {
            purgeAudit = "-1";
        }
        final String auditType = "RecordedSessionsAudit";
        ScheduleUtil util1 = null;
        com.manageengine.passtrix.framework.scheduler.ScheduleContext shC1 = null;
        final String loginUser = PasstrixliteUtil.getUserName(request);
        final Long loginUserId = PersistenceHandler.getUserId(request);
        final String ipAddress = ClientUtil.getRemoteHost(request);
        // With MSP enabled, the org id is appended so each org gets its own schedule. The system
        // context and workflow keep the plain name.
        String scheduleName = "Recorded_Sessions_Audit_Purge";
        if (MSPUtil.isMSPEnabled) {
            final String orgId = MSPUtil.getOrgIdFromThreadLocal();
            scheduleName = scheduleName + "_" + orgId;
        }
        // Both purge settings are saved before the schedule is replaced, so they change even if
        // scheduler calls fail afterwards.
        AuditUtils.setAuditPurgeDateFormat(auditType, purgeAudit, true);
        AuditUtils.setAuditPurgeDateFormat(auditType, dateformat, false);
        // Any existing schedule is deleted first, so changing the period or turning purging off
        // never leaves the old schedule running. A new one is created only when the period is not
        // -1.
        PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(scheduleName, false, 0);
        if (purgeAudit != null && !purgeAudit.equals("-1")) {
            util1 = new ScheduleUtil();
            shC1 = util1.constructSystemScheduleContext("Recorded_Sessions_Audit_Purge");
            shC1.setScheduleName(scheduleName);
            shC1.setWorkFlowName("Recorded_Sessions_Audit_Purge");
            final Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
            AuditUtils.addScheduleUserMapping(instanceID, loginUserId, scheduleName);
            ViewScheduleDetails.addScheduleDisplayName(instanceID, "java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule", 208, true);
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, I18NUserUtil.getMsg("java.PMPReportUtils.Recorded_sessions_is_purged_every", purgeAudit));
        }
        else {
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_are_not"));
        }
    }
}
