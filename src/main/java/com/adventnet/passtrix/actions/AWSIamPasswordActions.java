/*
 * Builds an IAM client from the access and secret keys in the data, fixed to the US East 1 region.
 * It sets the named user's console password without requiring a change at the next sign-in, and
 * shuts the client down even when the call fails.
 */
package com.adventnet.passtrix.actions;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagement;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClientBuilder;
import com.amazonaws.services.identitymanagement.model.UpdateLoginProfileRequest;

import org.json.JSONObject;

/**
 * Sets the console password of an IAM user with the account's access and secret keys.
 */
public class AWSIamPasswordActions {

	/** isResetDone; a refused call throws with the service's reason. */
	public static JSONObject changeRemotePasswordForAwsIam(JSONObject data) throws Exception {
		AmazonIdentityManagement iam = AmazonIdentityManagementClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(data.getString("accessKey"), data.getString("secretKey"))))
				.withRegion(Regions.US_EAST_1).build();
		try {
			iam.updateLoginProfile(new UpdateLoginProfileRequest().withUserName(data.getString("accountName")).withPassword(data.getString("newPassword")).withPasswordResetRequired(false));
		} finally {
			iam.shutdown();
		}
		// The result is built only after the call has returned, so isResetDone is never false
		// here; any failure reaches the caller as an exception.
		JSONObject result = new JSONObject();
		result.put("isResetDone", true);
		return result;
	}
}
