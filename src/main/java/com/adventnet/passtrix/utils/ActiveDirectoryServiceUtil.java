/*
 * Imports one Active Directory user through the REST API. It looks up the stored domain
 * configuration by name and takes its credentials, using the linked account's name and password
 * instead when the domain resolves to nonzero resource and account ids. It stores import settings
 * in PMPThreadLocal under keys suffixed with the org id, and loads the group list, the OU tree or
 * both. It then runs ActiveDirectoryUtil.importADUsersFromOU for a single login name and turns the
 * ADErrorDetails outcome into a JSON success carrying the user id, or a 404 error.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.restapi.utils.directories.DirectoryServiceUtil;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveDirectoryServiceUtil implements DirectoryServiceUtil {

    private static final Logger LOG = Logger.getLogger(ActiveDirectoryUtil.class.getName());

    /**
     * Shared instance, created by the first getInstance call and returned by every later call.
     */
    private static DirectoryServiceUtil instance = null;

    public static DirectoryServiceUtil getInstance() {
        if (instance == null) {
            instance = new ActiveDirectoryServiceUtil();
        }
        return instance;
    }

    @Override
    public String getDirectoryName() {
        // Localized directory label, which is also inserted into the user-not-found message of
        // importUser.
        return I18NUtil.getMsg("java.PciReportUtil.Active_Directory");
    }

    /**
     * requestParams must hold domainName, userName, roleId, languageId, isTfaEnabled, ipAddress
     * and loggedInUserName, because the getString, getLong and getBoolean calls throw a
     * JSONException when a key is missing; groupNames and isGroupOrOU are optional.
     */
    @Override
    public JSONObject importUser(JSONObject requestParams, HttpServletRequest request) throws Exception {

        // "API" is the import mode passed on when the request has no isGroupOrOU key; both ids
        // stay 0 unless the domain maps to a resource account.
        String isGroupOrOU = "API";
        String tfaStatus = "Disabled";
        long resourceId = 0, accountId = 0;
        OrgUnitsTreeUtil orgUnitsTreeObj = new OrgUnitsTreeUtil();

        // Matches DEFAULTDOMAIN against the requested domainName; when no row matches, the table
        // is absent and the method returns the domain-not-found 404 at the end.
        DataObject dataObject = com.adventnet.passtrix.PersistenceHandler.getObjects("ActiveDirectoryInfo", new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), requestParams.getString("domainName"), 0, false));
        if (dataObject.containsTable("ActiveDirectoryInfo")) {
            Row row = dataObject.getFirstRow("ActiveDirectoryInfo");
            String domainName = row.getString("DEFAULTDOMAIN");
            String domainControllerName = row.getString("SERVERNAME");
            String loginName = row.getString("USERNAME");
            // The stored password is decrypted in two layers, first by PasstrixCryptoUtil and then
            // by AuthUtil.
            String password = AuthUtil.decryptString(PasstrixCryptoUtil.decrypt(row.getString("PASSWORD")));
            boolean isSSL = row.getBoolean("ISSSL");
            // When the domain maps to a stored resource account, element 0 is the resource id and
            // element 1 the account id.
            Long[] resourceAccountId = ActiveDirectoryUtil.getResourceAccountId(domainName);
            if ((resourceAccountId != null) && (resourceAccountId.length != 0)) {
                resourceId = resourceAccountId[0];
                accountId = resourceAccountId[1];
            }
            // Only when both ids are nonzero are the ActiveDirectoryInfo credentials replaced with
            // the account name and password of the linked password entry.
            if (resourceId != 0 && accountId != 0) {
                long passwdId = com.adventnet.passtrix.PersistenceHandler.getPasswordId(accountId);
                loginName = ResourceUtils.getAccountName(passwdId);
                password = com.adventnet.passtrix.PersistenceHandler.getPassword(passwdId);
            }
            String userLoginNameToSearch = requestParams.getString("userName");
            // Missing groupNames yields an empty array; the HashSet drops duplicate names and does
            // not keep their order.
            JSONArray groupNamesJson = requestParams.optJSONArray("groupNames", new JSONArray());
            Set<String> groupNames = new HashSet<>();
            for (int index = 0; index < groupNamesJson.length(); index++) {
                groupNames.add(groupNamesJson.getString(index));
            }
            Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
            // These thread-local flags, suffixed with the org id, mark this run as a
            // single-or-multiple-user import rather than a direct OU import.
            PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId , "true");
            PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "false");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonRoleLang = new JSONObject();
            // groupName carries the user name, and the ids are stored as strings, so roleId 3
            // becomes "3". The one-element array is nested as AD_Import_User_Role_Lang_<orgId>
            // inside the ImportUsers_<orgId> map.
            jsonRoleLang.put("groupName", requestParams.getString("userName"));
            jsonRoleLang.put("roleId", String.valueOf(requestParams.getLong("roleId")));
            jsonRoleLang.put("langId", String.valueOf(requestParams.getLong("languageId")));
            jsonRoleLang.put("TFAStatus", String.valueOf(requestParams.getBoolean("isTfaEnabled")));
            jsonRoleLang.put("user", "singleOrMultipleUser");
            jsonArray.put(jsonRoleLang);
            HashMap<String, Object> customObjectsMap = new HashMap<>();
            customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
            PMPThreadLocal.setCustomObjectsElement("ImportUsers_" + orgId, customObjectsMap);
            // Collects the import outcome (added group names, failed-user count, imported user
            // list), which is read after the import call.
            ADErrorDetails out = new ADErrorDetails(domainName, "REST_API");
            if (requestParams.getBoolean("isTfaEnabled")) {
                tfaStatus = "Enabled";
            }
            ArrayList dcList = new ArrayList();
            dcList.add(domainControllerName);
            // With isGroupOrOU present, the group list is loaded only for "group" and the OU tree
            // only for "ou", each only while its static global list is empty; any other value
            // loads neither. Without the key, both are loaded.
            if (requestParams.has("isGroupOrOU")) {
                isGroupOrOU = requestParams.getString("isGroupOrOU");
                if (ADUserGroupsSync.adGlobalGroupNameList.isEmpty() && "group".equalsIgnoreCase(isGroupOrOU)) {
                    ADUserGroupsSync.getFormatedUserGroup(domainName, dcList, loginName, password, isSSL, "ADServerList", String.valueOf(requestParams.getBoolean("isTfaEnabled")), tfaStatus);
                }
                if (OrgUnitsTreeUtil.adGlobalOUNameList.isEmpty() && "ou".equalsIgnoreCase(isGroupOrOU)) {
                    orgUnitsTreeObj.getOrgUnitsTree(domainName, domainControllerName, null, loginName, password, String.valueOf(resourceId), String.valueOf(accountId), isSSL, true, PMPSecurityUtil.getNonceValue(request));
                }
            } else {
                ADUserGroupsSync.getFormatedUserGroup(domainName, dcList, loginName, password, isSSL, "ADServerList", String.valueOf(requestParams.getBoolean("isTfaEnabled")), tfaStatus);
                orgUnitsTreeObj.getOrgUnitsTree(domainName, domainControllerName, null, loginName, password, String.valueOf(resourceId), String.valueOf(accountId), isSSL, true, PMPSecurityUtil.getNonceValue(request));
            }
            // Passes a one-element login-name list holding userName, the deduplicated group names
            // and the chosen mode; the server port string is parsed to an int, so a non-numeric
            // value throws here.
            ActiveDirectoryUtil.importADUsersFromOU(false, "", requestParams.getString("ipAddress"), false, requestParams.getString("loggedInUserName"), I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), Integer.parseInt(ClientUtil.getServerPort()), out, requestParams.getString("loggedInUserName"), new Hashtable(), new ArrayList<String>() {{
                add(userLoginNameToSearch);
            }}, domainName, domainControllerName, loginName, password, false, new ArrayList(), new ArrayList(groupNames), isGroupOrOU);
            String groupAdditionMessage;
            // An empty group set only changes the wording of the success message; it does not make
            // the request fail.
            if (out.getGroupNameSet().isEmpty()) {
                groupAdditionMessage = I18NUtil.getMsg("java.api.directory.service.user_added_to_group_failed");
            } else {
                groupAdditionMessage = I18NUtil.getMsg("java.api.directory.service.user_added_to_group_success", new String[]{String.join(", ", out.getGroupNameSet())});
            }
            // Success needs zero failed users and at least one imported user. For example,
            // failedUsers 0 and user list ["user1"] gives a 200 whose details hold user1's id in
            // this org.
            if (out.getFailedUsers() == 0 && !out.getUserList().isEmpty()) {
                Long userId = MSPUtil.getUserId((String) out.getUserList().get(0), orgId);
                JSONObject details = new JSONObject();
                details.put("userId", userId);
                return JSONOutputUtils.setSuccessStatus(I18NUtil.getMsg("java.api.directory.service.user_import_by_login_name_success", new String[]{groupAdditionMessage}), 200, details);
            } else {
                return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.directory.service.user_import_by_login_name_not_found", new String[]{getDirectoryName()}),404);
            }
        }
        // Reached only when no ActiveDirectoryInfo row matches the requested domain.
        return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.directory.service.domain_not_found"), 404);
    }
}
