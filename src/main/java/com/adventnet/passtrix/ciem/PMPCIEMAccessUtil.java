/*
 * Exposes product services through PMPCIEMAccessInterface. Almost every override passes its
 * arguments unchanged to a static helper and returns that helper's result: client address lookup,
 * proxy settings, encryption through the ED object from PMPAPI, schedule and task auditing, syslog
 * and SNMP notification, and settings. One stateless instance is created lazily by getInstance, so
 * calls need no set order. A few methods have logic of their own. isAccessAllowed and isROServer
 * derive answers from ClientUtil server-role flags, isMSPAdmin combines an organization check with
 * a feature-role check for the session user, and the isAccessForFeatureEnabled overloads turn
 * feature role names into role checks, collecting batches into a JSONObject keyed by the name
 * given.
 */
package com.adventnet.passtrix.ciem;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.EventLoggingUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.manageengine.ciem.pmp.PMPCIEMAccessInterface;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Singleton that exposes product utilities (audit, encryption, proxy, roles and
 * server state) through PMPCIEMAccessInterface.
 */
public class PMPCIEMAccessUtil implements PMPCIEMAccessInterface {

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private PMPCIEMAccessUtil() {
    }

    /**
     * Filled on the first getInstance call and returned by every later call; the class has no
     * instance fields, so all callers share an object with no state.
     */
    private static PMPCIEMAccessUtil instance = null;

    private static Logger logger = Logger.getLogger(PMPCIEMAccessUtil.class.getName());

    /**
     * Method to create or get the singleton instance.
     *
     * @return PMPCIEMAccessUtil
     */
    public static PMPCIEMAccessUtil getInstance() {
        if (instance == null) {
            instance = new PMPCIEMAccessUtil();
        }
        return instance;
    }

    @Override
    public String getRemoteHost(HttpServletRequest request) throws Exception {
        return ClientUtil.getRemoteHost(request);
    }

    @Override
    public String getRemoteHostTest() {
        // Unlike the request-based overload, this reads the host name from the credential that
        // AuthUtil returns for the current caller, so it depends on such a credential being
        // present when it runs.
        return ClientUtil.getRemoteHost(AuthUtil.getUserCredential().getHostName());
    }

    @Override
    public ArrayList<Object> getProductProxyDetails() throws Exception {
        return ProxyServerUtil.getProxyServerDetails();
    }

    @Override
    public String encryptPassword(String password) throws Exception {
        // The four crypto methods fetch the ED helper from PMPAPI on each call instead of keeping
        // a reference in this class.
        return PMPAPI.getInstance().getPMPED().encryptPassword(password);
    }

    @Override
    public String decryptPassword(String password) throws Exception {
        return PMPAPI.getInstance().getPMPED().decryptPassword(password);
    }

    @Override
    public ByteArrayInputStream encryptInputStream(final InputStream inStream) throws Exception {
        // The stream methods map onto the helper's certificate routines: encryptCert returns the
        // encrypted bytes as a stream and decryptCertStream returns them as an array.
        return PMPAPI.getInstance().getPMPED().encryptCert(inStream);
    }

    @Override
    public byte[] decryptInputStream(InputStream inStream) throws Exception {
        return PMPAPI.getInstance().getPMPED().decryptCertStream(inStream);
    }

    @Override
    public void addScheduleDisplayName(final Long instanceId, final String msg, final int typeId,
            final boolean isPopulateLangMap) throws Exception {
        ViewScheduleDetails.addScheduleDisplayName(instanceId, msg, typeId, isPopulateLangMap);
    }

    @Override
    public void addScheduleUserMapping(Long instanceId, Long createdUserId, String scheduleKey) {
        AuditUtils.addScheduleUserMapping(instanceId, createdUserId, scheduleKey);
    }

    @Override
    public Long taskAudit_Start(String schName, String createdBy, String type, String taskName) throws Exception {
        // The Long returned here is the kind of id that taskAudit_Finish takes as its first
        // argument, and it links the start and finish records of one task audit.
        return AuditUtils.taskAudit_Start(schName, createdBy, type, taskName);
    }

    @Override
    public void taskAudit_Finish(Long taskAuditIdFromInstance, String status, String scheduleName, String type,
            String taskName) {
        AuditUtils.taskAudit_Finish(taskAuditIdFromInstance, status, scheduleName, type, taskName);
    }

    @Override
    public HttpsURLConnection getHTTPSURLConnection(URL url) throws Exception {
        HttpsURLConnection urlConnection = null;
        // Connection creation goes to ProxyServerUtil, the same helper that supplies
        // getProductProxyDetails, so proxy handling lives there and not in this class.
        urlConnection = ProxyServerUtil.getHTTPSURLConnection(url);
        return urlConnection;
    }

    @Override
    public boolean getAuditStatus(String operationType, String auditType, String actionType) throws Exception {
        // The Boolean from AuditUtils is unboxed on return, so a null result would surface here as
        // a NullPointerException.
        Boolean auditStatus = AuditUtils.getAuditStatus(operationType, auditType, actionType);
        return auditStatus;
    }

    @Override
    public void ciemAuditNotify(String userName, String operatedName, String operatedTime, String operatedIp,
            String actionType, String reason) throws Exception {
        AuditUtils.ciemAuditNotify(userName, operatedName, operatedTime, operatedIp, actionType, reason);
    }

    @Override
    public void sendSyslogMessage(String operationType, String operatedName, String operatedTime, String operatedIp,
            String resourceName, String accName, String reason, String auditUserName, String auditType,
            String sharedUserName, Long auditId, String autoLogonSessionId) {
        EventLoggingUtils.sendSyslogMessage(operationType, operatedName, operatedTime, operatedIp, resourceName,
                accName, reason, auditUserName, auditType, sharedUserName, auditId, autoLogonSessionId);
    }

    @Override
    public boolean isSyslogConfigured(String appName) throws Exception {
        boolean isSyslogConfigured = EventLoggingUtils.isSyslogConfigured();
        return isSyslogConfigured;
    }

    @Override
    public void sendSnmpTrap(String opertaionType, String operatedName, String operatedTime, String operatedIp,
            String resourceName, String accName, String reason, String auditUserName, String auditType) {
        EventLoggingUtils.sendSnmpTrap(opertaionType, operatedName, operatedTime, operatedIp, resourceName, accName,
                reason, auditUserName, auditType);
    }

    @Override
    public String getAuditNotify(String auditType) throws Exception {
        String purgeValue = AuditUtils.getAuditNotify(auditType);
        return purgeValue;
    }

    @Override
    public boolean isSNMPTrapConfigured() throws Exception {
        boolean isSnmpTrap = EventLoggingUtils.isSNMPTrapConfigured();
        return isSnmpTrap;
    }

    @Override
    public boolean isAccessAllowed() throws Exception {
        // Access starts allowed and is denied on a slave, a slave server or a read-only server.
        // For example, a read-only primary gives false and a normal primary gives true.
        boolean isAccessAllowed = true;
        if (ClientUtil.isSlave() || ClientUtil.isSlaveServer()) {
            isAccessAllowed = false;
        } else if (ClientUtil.isROServer()) {
            isAccessAllowed = false;
        }
        return isAccessAllowed;
    }

    @Override
    public boolean isROServer() throws Exception {
        // Mirrors ClientUtil.isROServer exactly: true only when that call returns true.
        boolean isROServer = false;
        if (ClientUtil.isROServer()) {
            isROServer = true;
        }
        return isROServer;
    }

    @Override
    public boolean isMSPAdmin(HttpServletRequest hreq) throws Exception{

        // The user id comes from the session attached to the request, so the answer is about the
        // logged-in user and not about a user named by the caller.
        Long userID = PMPUtils.getUserIdFromSession(hreq);
	// The organization check is turned into a string and compared case-insensitively with "true".
	// Because && short-circuits, the feature-role lookup on the next line runs only for MSP users.
	String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(userID));
        String isMSPAdmin = String.valueOf("true".equalsIgnoreCase(isMSPUser) && PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("MSPOrg").roleName));

        // The result is true only when the session user is an MSP user with the MSP org feature role.
        if("true".equals(isMSPAdmin)) {
            return true;
        }
        return false;
    }

    /**
     * @param featureRoleName Enum name of the feature role defined in Roles.FeatureRole and to fetch Enum.roleName
     * @return true if the user is in that feature role else false
     */
    @Override
    public boolean isAccessForFeatureEnabled(String featureRoleName) {
        // Roles.FeatureRole.get maps the enum name to its roleName, and
        // PasstrixliteUtil.isUserInRole tests that role for the current user. Callers therefore
        // pass enum names and not role names.
        return PasstrixliteUtil.isUserInRole(Roles.FeatureRole.get(featureRoleName).roleName);
    }

    /**
     *
     * @param featureRoleNames List of Enum names of the feature role defined in Roles.FeatureRole and to fetch Enum.roleName
     * @return JSONObject with all input role names as keys and boolean values
     */
    @Override
    public JSONObject isAccessForFeatureEnabled(List<String> featureRoleNames) {
        // Each result is keyed by the name passed in, not by the resolved role name. Duplicate
        // names collapse into one key because put overwrites, and an empty list gives an empty
        // object.
        JSONObject permissions = new JSONObject();
        for (String featureRoleName : featureRoleNames) {
            boolean isEnabled = isAccessForFeatureEnabled(featureRoleName);
            permissions.put(featureRoleName, isEnabled);
        }
        return permissions;
    }

    /**
     *
     * @param featureRoleNameFields static String fields whose values are feature role names
     * @return JSONObject with all field values as keys and boolean values
     * @throws IllegalAccessException
     */
    @Override
    public JSONObject isAccessForFeatureEnabled(Field[] featureRoleNameFields) throws IllegalAccessException {
        JSONObject permissions = new JSONObject();
        for (Field featureRoleNameField : featureRoleNameFields) {
            // Field.get(null) reads a static value, so each field must be static and hold a String
            // that is a FeatureRole enum name. An instance field throws NullPointerException, a
            // non-String value throws ClassCastException, and an inaccessible field throws the
            // declared IllegalAccessException.
            String featureRoleName = (String) featureRoleNameField.get(null);
            boolean isEnabled = isAccessForFeatureEnabled(featureRoleName);
            permissions.put(featureRoleName, isEnabled);
        }
        return permissions;
    }

    @Override
    public boolean isSettingEnabled(String settingType) throws Exception {
        // Passes the setting type to PMPUtils unchanged.
        return PMPUtils.isSettingEnabled(settingType);
    }
}
