/*
 * Changes and verifies Salesforce passwords using an OAuth client id and client secret, stored as
 * the resource's access key and secret key. Both operations read the key ids from
 * PersistenceHandler.getAWSProperties, resolve them to stored secrets, and build a job with
 * buildJobJson. For resources mapped to an app gateway, buildJobJson leaves the user passwords out
 * and the job is dispatched to the gateway with an immediate true. Other resources run the job
 * through SalesForcePasswordActions and read isResetDone or isSync from the result. Failures are
 * kept in errorMessage for getErrorMessage.
 */
package com.adventnet.passtrix.remote.salesforce;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.actions.SalesForcePasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesforcePasswordReset implements RemotePasswordReset {
    /**
     * Empty until a failure sets it; successful calls leave any earlier message in place.
     */
    String errorMessage = "";
    private String endPointURL;
    private String accessToken = null;
    private String id = null;
    private String instanceUrl = null;
    /**
     * Token path sent in the job as connectionUrl, next to dnsName.
     */
    private String connectionUrl = "/services/oauth2/token";
    private static java.util.logging.Logger log = Logger.getLogger(SalesforcePasswordReset.class.getName());

    public String getType() {
        return "SALESFORCE";
    }

    @Override
    public boolean changeRemotePassword(Properties prop) throws Exception {
        String dnsName = (String) prop.get("DNSNAME");
        String accountName = (String) prop.get("ACCOUNTNAME");
        String newPassword = (String) prop.get("NEWPASSWORD");
        String oldPassword = (String) prop.get("OLDPASSWORD");
        Long resourceId = (Long) prop.get("RESOURCEID");
        // Called before the try block, so a failure here propagates to the caller instead of
        // setting errorMessage.
        HashMap awsProps = PersistenceHandler.getAWSProperties(resourceId);
        this.endPointURL = dnsName;
        Long accessKeyId = (Long) awsProps.get("ACCESSKEY");
        Long secretKeyId = (Long) awsProps.get("SECRETKEY");
        try {
            // Both key ids are needed to form the client id/secret pair; if either is missing, the
            // call fails with the credentials message.
            if ((accessKeyId == null) || (secretKeyId == null)) {
                this.errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
                return false;
            }
            String clientId = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accessKeyId));
            String clientSecret = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(secretKeyId));
            ArrayList<Object> proxyDetails = ProxyServerUtil.getProxyServerDetails();
            boolean isMappedwithAG = AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId);
            JSONObject resetData = buildJobJson(accountName, oldPassword, newPassword, clientId, clientSecret, dnsName, this.connectionUrl, proxyDetails, isMappedwithAG);
            if (isMappedwithAG) {
                AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetData, prop, "PasswordResetSalesForce", AppGatewayJobType.CHANGE_PASSWORD);
                return true;
            }
            SalesForcePasswordActions salesForcePasswordActions = new SalesForcePasswordActions(resetData);
            JSONObject resultData = salesForcePasswordActions.resetRemotePassword(resetData);
            // Only a non-empty remote message replaces errorMessage.
            if (resultData.has("errorMessage") && !"".equals(resultData.getString("errorMessage"))) {
                this.errorMessage = resultData.getString("errorMessage");
            }
            // isResetDone must be present, or the catch sets an authentication-failure message and
            // the method returns false.
            return resultData.getBoolean("isResetDone");
        } catch (Exception e) {
            this.errorMessage = I18NUserUtil.getMsg("java.GAppsPasswordReset.Unable_to_authenticate_user") + " " + accountName;
            this.errorMessage = this.errorMessage + ".  " + I18NUserUtil.getMsg("java.GAppsPasswordReset_Possible_reasons_could_be", accountName);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getErrorMessage() throws Exception {
        return this.errorMessage;
    }

    /**
     * Unlike the reset path, the check uses ACCOUNTNAME and OLDPASSWORD from props for the target
     * user. A checkType of "connection" only tests availability; any other value verifies the
     * password. Exceptions are printed and the method returns false.
     */
    public boolean checkSalesforcePasswordSync(String checkType, Properties props) throws Exception {
        try {
            String dnsName = (String) props.get("DNSNAME");
            String userName = (String) props.get("ACCOUNTNAME");
            String userPass = (String) props.get("OLDPASSWORD");
            Long resourceId = (Long) props.get("RESOURCEID");
            this.endPointURL = dnsName;
            String clientId = null;
            String clientSecret = null;
            boolean isConnected = false;
            HashMap awsProps = PersistenceHandler.getAWSProperties(resourceId);
            this.endPointURL = dnsName;
            Long accessKeyId = (Long) awsProps.get("ACCESSKEY");
            Long secretKeyId = (Long) awsProps.get("SECRETKEY");
            if ((accessKeyId == null) || (secretKeyId == null)) {
                this.errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
                return false;
            }
            clientId = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accessKeyId));
            clientSecret = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(secretKeyId));
            if (dnsName.indexOf("https") < 0) {
                dnsName = "https://" + dnsName;
            }
            ArrayList<Object> proxyDetails = ProxyServerUtil.getProxyServerDetails();
            boolean isMappedwithAG = AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId);
            // The new password is null because verification only needs the current one.
            JSONObject verifyData = buildJobJson(userName, userPass, null, clientId, clientSecret, dnsName, this.connectionUrl, proxyDetails, isMappedwithAG);
            SalesForcePasswordActions salesForcePasswordActions = new SalesForcePasswordActions(verifyData);
            // The connection test runs locally even when the resource is mapped, and in that case
            // verifyData has no userPass.
            if ("connection".equals(checkType)) {
                boolean isAvailable = salesForcePasswordActions.isDeviceAvailable(verifyData);
                return isAvailable;
            }
            if (isMappedwithAG) {
                AGTaskDispatcher.getInstance().dispatchJobToAppGateway(verifyData, props, "PasswordVerifySalesForce", AppGatewayJobType.VERIFY);
                return true;
            }
            JSONObject resultData = salesForcePasswordActions.verifyRemotePassword(verifyData);
            isConnected = resultData.getBoolean("isSync");
            if (!isConnected) {
                // A token or connection error from the remote side takes precedence over the
                // generic message that names the user.
                if (resultData.has("connection_errorMsg")) {
                    this.errorMessage = resultData.optString("connection_errorMsg");
                    log.log(Level.FINEST,"Error while getting accessToken ", this.errorMessage);
                } else {
                    this.errorMessage = I18NUserUtil.getMsg("java.GAppsPasswordReset.Unable_to_authenticate_user") + " " + userName;
                    this.errorMessage = this.errorMessage + ".  " + I18NUserUtil.getMsg("java.GAppsPasswordReset_Possible_reasons_could_be", userName);
                }
            }
            return isConnected;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean verifyRemotePassword(Properties prop) throws Exception {
        boolean isPasswordSync = false;
        try {
            isPasswordSync = this.checkSalesforcePasswordSync("sync", prop);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
        }
        return isPasswordSync;
    }

    @Override
    public boolean isDeviceAvailable(Properties prop) throws Exception {
        boolean isAvailable = false;
        try {
            isAvailable = this.checkSalesforcePasswordSync("connection", prop);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Builds the job JSON shared by local runs and gateway dispatch. The proxy list is wrapped in
     * a JSONArray. oldPasword and newPassword are added only when isMappedWithAG is false, so
     * gateway jobs never carry them in this object.
     */
    public static JSONObject buildJobJson(String userName, String oldPasword, String newPassword, String clientId, String clientSecret, String dnsName, String connectionUrl, ArrayList<Object> proxyDetails, boolean isMappedWithAG) {
        JSONObject jobData = new JSONObject();
        jobData.put("dnsName", dnsName);
        jobData.put("userName", userName);
        jobData.put("clientId", clientId);
        jobData.put("clientSecret", clientSecret);
        JSONArray proxyArray = new JSONArray(proxyDetails);
        jobData.put("proxyDetails", proxyArray);
        jobData.put("connectionUrl", connectionUrl);
        if (!isMappedWithAG) {
            jobData.put("userPass", oldPasword);
            jobData.put("newPassword", newPassword);
        }
        return jobData;
    }

    @Override
    public Pattern getDbNamePattern() {
        return null;
    }
}
