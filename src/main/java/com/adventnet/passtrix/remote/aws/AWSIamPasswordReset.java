/*
 * Resets a remote account password using an access key and a secret key stored for the resource.
 * changeRemotePassword looks up both key entries, builds a JSON request, and then either hands it
 * to an app gateway job or runs the change directly through the AWS IAM action helper. Failures
 * are recorded in errorMessage, which getErrorMessage returns, so read it after the reset call on
 * the same instance. Verification and availability checks always report false.
 */
package com.adventnet.passtrix.remote.aws;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.actions.AWSIamPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClient;
import com.amazonaws.services.identitymanagement.model.UpdateLoginProfileRequest;

import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AWSIamPasswordReset implements RemotePasswordReset {

    /**
     * Set only on failure paths and never cleared between calls, so a later success leaves an
     * earlier message in place.
     */
    String errorMessage = null;
    AWSCredentials credentials;
    AmazonIdentityManagementClient client;
    UpdateLoginProfileRequest userProfile;

    {
        credentials = null;
        client = null;
        userProfile = null;
    }

    public AWSIamPasswordReset() {
        errorMessage = null;
    }

    @SuppressWarnings("unchecked")
    public boolean changeRemotePassword(Properties prop) throws Exception {
        Long resourceId = (Long) prop.get("RESOURCEID");
        HashMap resHash = PersistenceHandler.getAWSProperties(resourceId);
        Long accessPwdId = (Long) resHash.get("ACCESSKEY");
        Long secretPwdId = (Long) resHash.get("SECRETKEY");
        // Both key ids must be configured; if either is missing the reset stops before any
        // credential is read.
        if (accessPwdId == null || secretPwdId == null) {
            errorMessage = I18NUserUtil.getMsg("java.AWSIamPasswordReset.Invalid_secret_key_access_key");
            return false;
        }
        String accessKey = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accessPwdId));
        String secretKey = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(secretPwdId));
        String accountName = (String) prop.get("ACCOUNTNAME");
        String newPassword = (String) prop.get("NEWPASSWORD");
        JSONObject ops = new JSONObject();
        ops.put("accountName",accountName);
        ops.put("accessKey",accessKey);
        ops.put("secretKey", secretKey);
        // For a gateway-mapped resource the job is queued and true means only that it was handed
        // off; newPassword is not put into ops here, so the gateway gets it only through prop.
        if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(ops, prop, "PasswordResetAwsIam", AppGatewayJobType.CHANGE_PASSWORD);
            return true;
        }
        try {
            // The new password is added only on the direct path.
            ops.put("newPassword", newPassword);
            JSONObject resData = AWSIamPasswordActions.changeRemotePasswordForAwsIam(ops);
            // A result without the isResetDone key makes getBoolean throw, which is caught below.
            return resData.getBoolean("isResetDone");
        } catch (Exception e) {
            // The exception text becomes the error message, and the method falls through to return
            // false.
            errorMessage = e.getMessage();
        }
        return false;
    }

    @Override
    public Pattern getDbNamePattern() {
        return null;
    }

    @Override
    public boolean verifyRemotePassword(Properties prop) throws Exception {
        boolean isPasswordSync = false;
        return isPasswordSync;
    }

    @Override
    public boolean isDeviceAvailable(Properties prop) throws Exception {
        boolean isAvailable = false;
        return isAvailable;
    }

    @Override
    public String getErrorMessage() throws Exception {
        return errorMessage;
    }
}
