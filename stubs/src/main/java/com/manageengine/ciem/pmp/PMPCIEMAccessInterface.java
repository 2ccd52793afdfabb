// Stand-in for the maker's cloud entitlement module connector: it only holds the product services the module calls back into.
package com.manageengine.ciem.pmp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public interface PMPCIEMAccessInterface {

    String getRemoteHost(HttpServletRequest request) throws Exception;

    String getRemoteHostTest();

    ArrayList<Object> getProductProxyDetails() throws Exception;

    String encryptPassword(String password) throws Exception;

    String decryptPassword(String password) throws Exception;

    ByteArrayInputStream encryptInputStream(InputStream inStream) throws Exception;

    byte[] decryptInputStream(InputStream inStream) throws Exception;

    void addScheduleDisplayName(Long instanceId, String msg, int typeId, boolean isPopulateLangMap) throws Exception;

    void addScheduleUserMapping(Long instanceId, Long createdUserId, String scheduleKey);

    Long taskAudit_Start(String schName, String createdBy, String type, String taskName) throws Exception;

    void taskAudit_Finish(Long taskAuditIdFromInstance, String status, String scheduleName, String type, String taskName);

    HttpsURLConnection getHTTPSURLConnection(URL url) throws Exception;

    boolean getAuditStatus(String operationType, String auditType, String actionType) throws Exception;

    void ciemAuditNotify(String userName, String operatedName, String operatedTime, String operatedIp, String actionType, String reason) throws Exception;

    void sendSyslogMessage(String operationType, String operatedName, String operatedTime, String operatedIp, String resourceName, String accName, String reason, String auditUserName, String auditType, String sharedUserName, Long auditId, String autoLogonSessionId);

    boolean isSyslogConfigured(String appName) throws Exception;

    void sendSnmpTrap(String opertaionType, String operatedName, String operatedTime, String operatedIp, String resourceName, String accName, String reason, String auditUserName, String auditType);

    String getAuditNotify(String auditType) throws Exception;

    boolean isSNMPTrapConfigured() throws Exception;

    boolean isAccessAllowed() throws Exception;

    boolean isROServer() throws Exception;

    boolean isMSPAdmin(HttpServletRequest hreq) throws Exception;

    boolean isAccessForFeatureEnabled(String featureRoleName);

    JSONObject isAccessForFeatureEnabled(List<String> featureRoleNames);

    JSONObject isAccessForFeatureEnabled(Field[] featureRoleNameFields) throws IllegalAccessException;

    boolean isSettingEnabled(String settingType) throws Exception;
}
