/*
 * Computes and caches a per-host security hardening score by running a fixed series of boolean
 * checks on the server installation, its TLS setup, key storage, backups, high availability and
 * licensing. The main constructor reads the shared score JSON, and it reruns the checks only when
 * the cached entry for this host is stale. Each check result goes through the inherited setPoints,
 * which adds to a two-slot total and score array and appends an entry to a content array.
 * serverStatus stores keystore settings and a TLS flag in fields, which later checks read, so the
 * check order matters.
 */
package com.adventnet.passtrix.security.score;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.ro.ROServer;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.securityAdvisories.core.SecurityAdvDataHandler;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.util.CalendarRowConfig;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.me.security.alert.common.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServerScore extends ServerHardening {
    /**
     * Filled from the first Connector in server.xml by serverStatus and read later by
     * sslCertificateStatus; a missing attribute yields an empty string.
     */
    private String keystore = "";
    private String pass = "";
    private String keyStoreType = "";
    /**
     * Set by serverStatus when any connector enables TLSv1.2 or TLSv1.3, then scored on its own as
     * SERVERTLS.
     */
    private boolean serverTLS = false;
    private JSONObject json;
    private final String sslProtocol = "https";
    /**
     * Used with String.matches, so a protocol entry must equal one of the two names exactly; "
     * TLSv1.3" with a leading space does not match.
     */
    private final String gatewayProtocol = "TLSv1.2|TLSv1.3";
    /**
     * 6*30*24*60*60 still fits in an int (15,552,000); the final 1000L widens it to a long, giving
     * 15,552,000,000 ms, which is 180 days.
     */
    private final long keyRotateTime = 6 * 30 * 24 * 60 * 60 * 1000L;

    public JSONObject getJson() {
        return json;
    }

    /**
     * Leaves json null, so getJson returns null on instances built this way.
     */
    ServerScore() {
    }

    ServerScore(boolean renewScore, HttpServletRequest request) {
        json = getScoreJson(0L);
        String hostName = ClientUtil.getServerName();
        JSONObject serverJson = json.has(hostName) ? json.getJSONObject(hostName) : new JSONObject();
        JSONArray serverJarr = serverJson.has("content") ? serverJson.getJSONArray("content") : new JSONArray();
        long time = serverJson.has("lastModified") ? serverJson.getLong("lastModified") : 0L;
        int edition = serverJson.has("edition") ? serverJson.getInt("edition") : 0;
        // Rescores when forced, when nothing is cached, when the entry is over 24 hours old, or
        // when the product edition has changed since the last scoring.
        if (renewScore || serverJarr.isEmpty() || System.currentTimeMillis() - time > 24 * 60 * 60 * 1000L || edition != FeatureEditionMapper.getCurrentEdition()) {
            JSONArray jsonArray = new JSONArray();
            int[] score = {0, 0};
            boolean temp;
            try {
                // Order matters: serverStatus must run before the SSL and SERVERTLS checks because
                // it fills keystore, pass, keyStoreType and serverTLS.
                setPoints(ScoreActionAuth.INSTALLATION, installationPathStatus(), ScoreActionAuth.INSTALLATION.score, score, jsonArray);
                // The && short-circuits, so when a feature is not supported in the edition,
                // setPoints is never called and that check adds nothing to the totals or to the
                // content.
                temp = Roles.FeatureRole.get("License").isEditionSupported() && setPoints(ScoreActionAuth.KEYPATH, pmpKeyStatus(), ScoreActionAuth.KEYPATH.score, score, jsonArray);
                setPoints(ScoreActionAuth.SERVER, serverStatus(), ScoreActionAuth.SERVER.score, score, jsonArray);
                temp = Roles.FeatureRole.get("ConfigureSSLSetting").isEditionSupported() && setPoints(ScoreActionAuth.SSL, sslCertificateStatus(), ScoreActionAuth.SSL.score, score, jsonArray);
                setPoints(ScoreActionAuth.SERVERTLS, serverTLS, ScoreActionAuth.SERVER.score, score, jsonArray);
                setPoints(ScoreActionAuth.GATEWAY, gatewayProtocolStatus(), ScoreActionAuth.GATEWAY.score, score, jsonArray);
                setPoints(ScoreActionAuth.APIHOST, apiHostStatus(), ScoreActionAuth.APIHOST.score, score, jsonArray);
                setPoints(ScoreActionAuth.KEYROTATE, pmpKeyRotationStatus(), ScoreActionAuth.KEYROTATE.score, score, jsonArray);
                setPoints(ScoreActionAuth.SECURITYADVISORIES, securityAdvsoriesStatus(), ScoreActionAuth.SECURITYADVISORIES.score, score, jsonArray);
                temp = Roles.FeatureRole.get("DBBackUp").isEditionSupported() && setPoints(ScoreActionAuth.DBBACKUP, dbBackupStatus(), ScoreActionAuth.DBBACKUP.score, score, jsonArray);
                temp = Roles.FeatureRole.get("RemoteSessionRecording_Configure_Global").isEditionSupported() && setPoints(ScoreActionAuth.REMOTESESSBACKUP, sessionRecordBackupDirStatus(), ScoreActionAuth.REMOTESESSBACKUP.score, score, jsonArray);
                temp = Roles.FeatureRole.get("HighAvailability").isEditionSupported() && setPoints(ScoreActionAuth.HA, haStatus(), ScoreActionAuth.HA.score, score, jsonArray);
                temp = Roles.FeatureRole.get("License").isEditionSupported() && setPoints(ScoreActionAuth.LICENSE, licenseStatus(), ScoreActionAuth.LICENSE.score, score, jsonArray);
                temp = Roles.FeatureRole.get("PMPSettings").isEditionSupported() && setPoints(ScoreActionAuth.LICENSENOTIFY, licenseNotifyStatus(), ScoreActionAuth.LICENSENOTIFY.score, score, jsonArray);
            }catch (Exception e) {
                LOGGER.log(Level.INFO, e.getMessage(), e);
            }
            serverJson.put("content", jsonArray);
            serverJson.put("edition", FeatureEditionMapper.getCurrentEdition());
            // score[0] becomes Total and score[1] becomes Score, as filled in by setPoints.
            serverJson.put("Total", score[0]);
            serverJson.put("Score", score[1]);
            serverJson.put("lastModified", System.currentTimeMillis());
            json.put(hostName, serverJson);
            setScoreJson(0L, json);
        }
        // From here on, json holds only this host's entry, not the whole per-host map that was
        // just persisted.
        this.json = serverJson;
        setClientAction(serverJson, request);
    }

    /**
     * Returns false if any Connector's scheme is not exactly "https"; a missing Connector element
     * makes item(0) null and throws a NullPointerException.
     */
    private boolean serverStatus() throws IOException, SAXException {
        boolean result = true;
        String fileName = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "server.xml";
        DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
        Document doc = builder.parse(new File(fileName));
        NodeList connList = doc.getElementsByTagName("Connector");
        Element key = (Element) connList.item(0);
        this.keystore = key.getAttribute("keystoreFile");
        this.pass = key.getAttribute("keystorePass");
        this.keyStoreType = key.getAttribute("keystoreType");
        int length = connList.getLength();
        for(int elmentIndex = 0; elmentIndex < length; ++elmentIndex) {
            Element connectorEl = (Element) connList.item(elmentIndex);
            // The local sslProtocol declared below is not yet in scope here, so this compares
            // against the "https" field.
            if(!connectorEl.getAttribute("scheme").matches(sslProtocol)) {
                result = false;
            }
            String sslProtocol = connectorEl.getAttribute("sslEnabledProtocols");
            if(!sslProtocol.isEmpty()) {
                // Entries are split on commas without trimming, so spacing in the attribute
                // affects matching.
                String[] sslProtocls = sslProtocol.split(",");
                for(String sslPrtl : sslProtocls) {
                    if(sslPrtl.matches(gatewayProtocol)) {
                        serverTLS = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * On PAM editions the protocol list comes from the Amp_GateWay row for the sslProtocols
     * attribute; otherwise it comes from gateway.conf, resolved relative to the process working
     * directory.
     */
    private boolean gatewayProtocolStatus() throws IOException, SQLException, QueryConstructionException {
        boolean result = false;
        String[] sslProtocols;
        if(FeatureEditionMapper.isPAM()) {
            SelectQueryImpl gatewayQuery = new SelectQueryImpl(new Table("Amp_GateWay"));
            gatewayQuery.addSelectColumn(new Column("Amp_GateWay", "DATA"));
            gatewayQuery.setCriteria(new Criteria(new Column("Amp_GateWay", "GATEWAY_ATTRIBUTE"), "sslProtocols", 0));
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(gatewayQuery)) {
                // The return value of next() is not checked, so the method relies on the
                // sslProtocols row being present.
                dataSet.next();
                sslProtocols = dataSet.getString("DATA").split(",");
            }
        } else {
            Properties props = new Properties();
            props.load(Files.newInputStream(Paths.get("../conf/gateway.conf")));
            sslProtocols = props.getProperty("sslProtocols").split(",");
        }
        for (String sslProtocol : sslProtocols) {
            if (sslProtocol.matches(gatewayProtocol)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean sslCertificateStatus() {
        // A relative keystore path is resolved under server.home, and an absolute one is used as
        // it is.
        String fileName = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + keystore;
        File tempFile = new File(keystore);
        if(tempFile.isAbsolute()) {
            fileName = keystore;
        }
        String pwd = "";
        try {
            // If decryption fails, the error is logged and pwd keeps its initial value, so loading
            // the keystore below may fail.
            pwd = PassTrixOnPremUtil.isServerKeyStoreEncrypted() ? PasstrixCryptoUtil.decryptStandAlone(pass) : pass;
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, ex.getMessage());
            LOGGER.log(Level.FINEST, ex.getMessage(), ex);
        }
        // Falls back to JKS when server.xml gives no keystoreType.
        String type = keyStoreType == null || "".equals(keyStoreType) ? "JKS" : keyStoreType;
        KeyStore keyStore = null;
        FileInputStream fis = null;
        char[] password = pwd.toCharArray();
        try {
            // If this fails, keyStore stays null and the load call below throws a
            // NullPointerException, which none of these catch blocks handles, so it ends scoring
            // in the constructor.
            keyStore = KeyStore.getInstance(type);
        } catch(KeyStoreException e) {
            LOGGER.log(Level.SEVERE, "Error while Intializing Keystore", e);
        }
        try {
            fis = new FileInputStream(fileName);
        } catch(FileNotFoundException e) {
            LOGGER.log(Level.SEVERE, "Unable to find KeyStore with the given keystoere name ::" + fileName, e);
        }
        try {
            // When the file was not found, fis is null; KeyStore.load(null, ...) then creates an
            // empty store, so no alias is found and the entry lookup below fails.
            keyStore.load(fis, password);
        } catch(NoSuchAlgorithmException | IOException | CertificateException e) {
            LOGGER.log(Level.SEVERE, "Failed to Load the KeyStore:: ", e);
        } finally {
            try {
                if(fis != null) {
                    fis.close();
                }
            } catch(IOException e) {
                LOGGER.log(Level.SEVERE, "Failed to close file stream:: ", e);
            }
        }
        KeyStore.PrivateKeyEntry pkEntry = null;
        try {
            Enumeration<String> enumeration = keyStore.aliases();
            String alias = "passwordmanagerpro";
            // Picks the first key entry; if there is none, alias ends as the last alias
            // enumerated, or "passwordmanagerpro" when the store is empty.
            while(enumeration.hasMoreElements()) {
                alias = enumeration.nextElement();
                if(keyStore.isKeyEntry(alias)) {
                    LOGGER.log(Level.INFO,"Key Alias : " + alias);
                    break;
                }
            }
            pkEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(password));
            X509Certificate certificate = (X509Certificate) pkEntry.getCertificate();
            // A certificate that verifies with its own public key is self-signed and scores no points
            try {
                certificate.verify(certificate.getPublicKey());
            }catch (GeneralSecurityException e) {
                // Verification with its own key failed, so the certificate was signed by another
                // key; it scores only if the current date lies within its validity window.
                try {
                    certificate.checkValidity();
                    return true;
                } catch (CertificateExpiredException | CertificateNotYetValidException ex) {
                    return false;
                }
            }
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException | NullPointerException e) {
            LOGGER.log(Level.SEVERE, "Failed to Get Private Entry From the keystore:: " + fileName, e);
        }
        return false;
    }

    private boolean installationPathStatus() {
        // Always passes on non-Windows systems; on Windows the normalized server.dir must begin
        // with "C:\Program Files\", case-sensitively, so "D:\PMP" fails.
        return !ClientUtil.isWindows || Paths.get(PasstrixliteUtil.getSystemProperty("server.dir")).normalize().toString().matches("^C:\\\\Program Files\\\\.*");
    }

    private boolean pmpKeyRotationStatus() {
        String lastKeyRotateTime = PMPUtils.getConfiguration("LAST_KEY_ROTATION");
        // With no recorded rotation the time counts from epoch 0, so the difference far exceeds
        // 180 days and the check fails.
        long diffTime = System.currentTimeMillis() - Long.parseLong(lastKeyRotateTime == null ? "0" : lastKeyRotateTime);
        return diffTime < keyRotateTime;
    }

    private boolean pmpKeyStatus() throws Exception {
        // Path.startsWith compares whole name elements, so with server.dir /opt/pmp a key at
        // /opt/pmpkeys/k is outside it and passes.
        return !Paths.get(PassTrixEncryptionManager.getMasterKeyFilePath()).normalize().startsWith(PasstrixliteUtil.getSystemProperty("server.dir"));
    }

    private boolean haStatus() throws Exception {
        // Because && binds tighter than ||, the PAM condition applies only to the single-DB
        // multi-server and node-model options.
        return HAUtils.isHAConfirued() || "ON".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("pmp.FOSService")) ||
                ROServer.isROConfigured() || FeatureEditionMapper.isPAM() && (ServerUtil.isSingleDBMultiServerEnabled() || ServerUtil.isNodeModel());
    }

    private boolean dbBackupStatus() throws DataAccessException {
        String oldSkipFlagValue = null;
        DataObject backupSchDO;
        try{
            if(MSPUtil.isMSPEnabled) {
                // The organization filter is skipped so that the schedule lookup is not limited to
                // one organization, and the old value is restored in the finally block; when MSP
                // is off, that block sets it to null.
                oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
                PMPThreadLocal.setSkipOrganizationFilter("true");
            }
            backupSchDO = ScheduleUtil.getCompleteScheduleTaskDO("FWBackupSchedule");
        } finally {
            PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
        }

        Row calendarRow = null;
        CalendarRowConfig calRowConfig = null;
        String scheduleType = "";
        if (backupSchDO.containsTable("Calendar")) {
            calendarRow = backupSchDO.getFirstRow("Calendar");
            calRowConfig = new CalendarRowConfig(calendarRow);
            scheduleType = calRowConfig.getScheduleType().toString();
        }
        // Passes unless the backup schedule type is MONTHLY, so a schedule without a Calendar
        // table also passes.
        return !scheduleType.equals("MONTHLY");
    }

    private boolean sessionRecordBackupDirStatus() {
        // Doubled backslashes are collapsed before building the path; the location must be
        // configured (not "NOTSET") and must lie outside server.dir.
        Path backupRecordSessionPath = Paths.get(PMPUtils.getBackupExternalRecSessionLocation().replace("\\\\","\\"));
        return !"NOTSET".equals(backupRecordSessionPath.toString()) && !backupRecordSessionPath.normalize().startsWith(PasstrixliteUtil.getSystemProperty("server.dir"));
    }

    private boolean apiHostStatus() {
        // Boolean.parseBoolean ignores case, so only the value "true" in any case disables the
        // check.
        return !Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("api.hostcheck.disabled", "false"));
    }

    private boolean licenseStatus() {
        return !"F".equals(PMPLicenseUtil.getLicenseUserType());
    }

    private boolean licenseNotifyStatus() throws Exception {
        // Needs the expiry notification setting enabled and at least one recipient type, ADMIN or
        // EMAILIDS, configured.
        return PMPUtils.isSettingEnabled("LICENSEEXPIRYNOTIFY") && (PMPReportUtils.isNotifiedonLicenseExp("ADMIN") || PMPReportUtils.isNotifiedonLicenseExp("EMAILIDS"));
    }

    private boolean securityAdvsoriesStatus() throws Exception {
        // Requires advisory data to be present and a non-empty primary contact in the alert
        // configuration.
        return SecurityAdvDataHandler.isDataAdded() && !Config.getInstance().getPrimaryContact().isEmpty();
    }
}
