/*
 * Contract that AGTaskDispatcher delegates to. Methods that take Properties read their ids and
 * flags from it; the push-directly methods take account and resource ids as arguments.
 */
package com.adventnet.passtrix.appgateway.task;

import java.util.Properties;

import org.json.JSONObject;

interface AppGatewayJobHandler {

	void appendBasicCredentials(JSONObject data, Properties prop, String taskName);

	void appendAndPushDirectly(Long accountId, Long resourceId, JSONObject data, String taskName);

	void dispatchVerifyJob(JSONObject data, Properties prop, String taskName);

	void dispatchResetJob(JSONObject data, Properties prop, String taskName);

	void dispatchAccountDiscoveryJob(Long discoveryInstanceId, JSONObject data, String taskName);

	/**
	 * randomID is the key under which the dispatcher has already stored a pending
	 * CompletableFuture; the implementation copies it into the payload as "randomId".
	 */
	void appendAndPushDirectlyWithRandomID(Long accountId, Long resourceId, JSONObject data, String taskName,String randomID);

}
