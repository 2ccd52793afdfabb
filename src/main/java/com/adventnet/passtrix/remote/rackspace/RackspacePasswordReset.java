/*
 * Changes and checks a Rackspace user's password by logging in with an admin account that is
 * linked to the resource in the Ptrx_ResourceSync table. changeRemotePassword reads the connection
 * properties, looks up that admin account's name and stored password, and builds a JSON job. The
 * job is either handed to an app gateway, which reports true at once, or run locally through
 * RackspacePasswordActions. isDeviceAvailable and verifyRemotePassword both go through
 * checkRackspacePasswordSync with a check type of "connection" or "sync". Failure paths write the
 * shared errorMessage field, which getErrorMessage returns, so it should be read on the same
 * instance right after the call that failed.
 */
package com.adventnet.passtrix.remote.rackspace;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.actions.RackspacePasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RackspacePasswordReset implements RemotePasswordReset {
    private String userAuthToken;
    private String rackspaceUserId;
    private String endPointURL;
    /**
     * Holds the default message until a failure path replaces it; a later successful call does not
     * reset it.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.SyBasePasswordReset.No_error_occurred");
    private static java.util.logging.Logger log = Logger.getLogger(RackspacePasswordReset.class.getName());

    @Override
    public boolean changeRemotePassword(Properties prop) throws Exception {
        // Base endpoint; the token and user-lookup URLs are built by appending paths to it.
        endPointURL = (String) prop.get("DNSNAME");
        String accountName = (String) prop.get("ACCOUNTNAME");
        String oldPassword = (String) prop.get("OLDPASSWORD");
        String newPassword = (String) prop.get("NEWPASSWORD");
        Long resourceId = (Long) prop.get("RESOURCEID");
        String loginUser = "";
        String loginPass = "";
        try {
            // Sync rows are filtered on this resource's id to find the admin account whose
            // credentials log in to Rackspace.
            Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
            Criteria crit = new Criteria(col, resourceId, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
            // Without a sync row there are no login credentials, so the call fails before
            // contacting Rackspace.
            if (!dataObj.containsTable("Ptrx_ResourceSync")) {
                this.errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
                return false;
            }
            // Only the first matching row is used.
            Long accId = (Long)dataObj.getFirstValue("Ptrx_ResourceSync", "ACCOUNTID");
            loginUser = PMPUtils.getAccountName(accId);
            loginPass = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accId));
            // built as JSON so that quotes or backslashes in the name or password are escaped
            JSONObject userJson = new JSONObject();
            userJson.put("username", accountName);
            userJson.put("OS-KSADM:password", newPassword);
            JSONObject inputJson = new JSONObject();
            inputJson.put("user", userJson);
            String input = inputJson.toString();
            // For an endpoint E and account bob this gives E/users?name=bob.
            String userIdUrl = endPointURL +"/users?name=" + accountName;
            String targetURL = endPointURL +"/tokens" ;

            // The plain password fields are added only after the gateway check, so a gateway job
            // carries these fields (input still holds the new password) plus the Properties it is
            // dispatched with.
            JSONObject resetData = new JSONObject();
            resetData.put("loginUser", loginUser);
            resetData.put("userName", accountName);
            resetData.put("userIdUrl", userIdUrl);
            resetData.put("dnsName", endPointURL);
            resetData.put("targetURL", targetURL);
            resetData.put("input", input);
            if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
                // True here means the job was dispatched, not that the password was changed.
                AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetData, prop, "PasswordResetRackSpace", AppGatewayJobType.CHANGE_PASSWORD);
                return true;
            }
            resetData.put("userPass", oldPassword);
            resetData.put("newPassword", newPassword);
            resetData.put("loginPass", loginPass);
            RackspacePasswordActions rackspacePasswordActions = new RackspacePasswordActions(resetData);
            JSONObject resultData = rackspacePasswordActions.changeRemotePassword(resetData);
            // A result is treated as connected unless it contains an isNotConnected key.
            // isResetDone must be present, or getBoolean throws and the catch reports an
            // authentication failure.
            boolean isConnected = !resultData.has("isNotConnected");
            boolean isPasswordChanged = resultData.getBoolean("isResetDone");
            // A login failure takes priority over the reset outcome and names the admin account.
            if (!isConnected) {
                this.errorMessage = I18NUserUtil.getMsg("java.GAppsPasswordReset.Unable_to_authenticate_user") + " " + loginUser;
                this.errorMessage = this.errorMessage + ".  " + I18NUserUtil.getMsg("java.RackspacePasswordReset_Possible_reasons_could_be", loginUser);
                return false;
            }
            if (!isPasswordChanged) {
                // The remote message is used when present; otherwise the current message is kept.
                this.errorMessage = resultData.has("errorMessage") ? resultData.getString("errorMessage") : this.errorMessage;
                log.log(Level.SEVERE,"Error occured while changing password for rackspace ", this.errorMessage);
            }
            return isPasswordChanged;
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage());
            this.errorMessage = I18NUserUtil.getMsg("java.GAppsPasswordReset.Unable_to_authenticate_user") + " " + loginUser;
            this.errorMessage = this.errorMessage + ".  " + I18NUserUtil.getMsg("java.RackspacePasswordReset_Possible_reasons_could_be", loginUser);
            return false;
        }
    }

    @Override
    public String getErrorMessage() throws Exception {
        return this.errorMessage;
    }

    /**
     * A checkType of "connection" tests the admin login; any other value verifies the password.
     * The ACCOUNTNAME and OLDPASSWORD values from props are overwritten by the admin account's
     * name and password, so both checks use the admin credentials. Exceptions are printed and the
     * method returns false.
     */
    public boolean checkRackspacePasswordSync(String checkType, Properties props) throws Exception {
        try {
            String dnsName = (String) props.get("DNSNAME");
            String userName = (String) props.get("ACCOUNTNAME");
            String userPass = (String) props.get("OLDPASSWORD");
            Long resourceId = (Long) props.get("RESOURCEID");
            this.endPointURL = dnsName;
            boolean isConnected = false;
            Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
            Criteria crit = new Criteria(col, resourceId, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
            if (!dataObj.containsTable("Ptrx_ResourceSync")) {
                this.errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
                return false;
            }
            Long accId = (Long)dataObj.getFirstValue("Ptrx_ResourceSync", "ACCOUNTID");
            userName = PMPUtils.getAccountName(accId);
            userPass = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accId));
            String targetURL = endPointURL +"/tokens";
            JSONObject verifyData = new JSONObject();
            verifyData.put("userName", userName);
            verifyData.put("dnsName", dnsName);
            verifyData.put("targetUrl", targetURL);
            ArrayList<Object> proxyDetails = ProxyServerUtil.getProxyServerDetails();
            JSONArray proxyArray = new JSONArray(proxyDetails);
            verifyData.put("proxyDetails", proxyDetails);
            // The connection test always runs locally, even for resources mapped to a gateway.
            if ("connection".equals(checkType)) {
                verifyData.put("userPass", userPass);
                RackspacePasswordActions rackspacePasswordActions = new RackspacePasswordActions(verifyData);
                return rackspacePasswordActions.isDeviceAvailable(verifyData);
            }
            // A mapped resource gets the job before userPass is added, and the method returns true
            // without a result.
            if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
                AGTaskDispatcher.getInstance().dispatchJobToAppGateway(verifyData, props, "PasswordVerifyRackSpace", AppGatewayJobType.VERIFY);
                return true;
            }
            verifyData.put("userPass", userPass);
            RackspacePasswordActions rackspacePasswordActions = new RackspacePasswordActions(verifyData);
            JSONObject result = rackspacePasswordActions.verifyRemotePassword(verifyData);
            // isSync must be present in the result, or getBoolean throws and the method returns
            // false.
            isConnected = result.getBoolean("isSync");
            if (!isConnected && result.has("errorMessage")) {
                log.log(Level.SEVERE,"exception while verifying password for rackspace ", result.getString("errorMessage"));
            }
            return isConnected;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception {
        boolean isAvailable = false;
        try {
            isAvailable = checkRackspacePasswordSync("connection", props);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }

    @Override
    public boolean verifyRemotePassword(Properties props) throws Exception {
        boolean isPasswordSync = false;
        try {
            isPasswordSync = this.checkRackspacePasswordSync("sync", props);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
        }
        return isPasswordSync;
    }

    @Override
    public Pattern getDbNamePattern() {
        return null;
    }
}
