package com.adventnet.passtrix.appgateway.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.manageengine.appgateway.cli.components.task.AgTaskAPI;

import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Checks that the future returned by AGTaskDispatcher is completed when the gateway answers inside
 * the push call itself, before dispatch returns. A stub handler looks up the pending future in
 * AgTaskAPI.pendingResponses by the random id it is given and completes it at once. The dispatcher
 * must therefore register the future before it pushes the job.
 */
class AGTaskDispatcherTest {

	/** A gateway that answers the pushed job at once, by completing the pending future of its random id. */
	private static final class AnsweringGateway implements AppGatewayJobHandler {
		@Override
		public void appendAndPushDirectlyWithRandomID(Long accountId, Long resourceId, JSONObject data, String taskName, String randomID) {
			CompletableFuture<String> pending = AgTaskAPI.pendingResponses.get(randomID);
			// With no future under that id, nothing completes and the test's get times out after
			// five seconds.
			if (pending != null) {
				pending.complete("answered " + taskName);
			}
		}

		/**
		 * The remaining methods do nothing; this test needs only the random-id push.
		 */
		@Override
		public void appendBasicCredentials(JSONObject data, Properties prop, String taskName) {
		}

		@Override
		public void appendAndPushDirectly(Long accountId, Long resourceId, JSONObject data, String taskName) {
		}

		@Override
		public void dispatchVerifyJob(JSONObject data, Properties prop, String taskName) {
		}

		@Override
		public void dispatchResetJob(JSONObject data, Properties prop, String taskName) {
		}

		@Override
		public void dispatchAccountDiscoveryJob(Long discoveryInstanceId, JSONObject data, String taskName) {
		}
	}

	@Test
	void aGatewayAnsweringDuringThePushCompletesTheReturnedFuture() throws Exception {
		AGTaskDispatcher dispatcher = new AGTaskDispatcher();
		dispatcher.appGatewayJobHandler = new AnsweringGateway();
		CompletableFuture<String> future = dispatcher.dispatchJobToAppGatewayWithCompletableFutureTask(1L, 1L, new JSONObject(), "FetchJob");
		// The text shows the value came from the stub's push for "FetchJob".
		assertEquals("answered FetchJob", future.get(5, TimeUnit.SECONDS));
	}
}
