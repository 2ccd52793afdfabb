package com.adventnet.passtrix.appgateway.postprocessor.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The one handler instance that the gateway hands every PasswordResetCustomCli outcome to; its
 * common service records which task each failed audit was written for.
 */
class CustomCliPasswordResetFallbackTest {

	/** Records the failed audits; the first task's org id is set only when the test lets it go on. */
	private static final class RecordingService extends AGFallbackCommonService {
		final CountDownLatch firstTaskWaits = new CountDownLatch(1);
		final CountDownLatch firstTaskGoesOn = new CountDownLatch(1);
		final List<String> failedAudits = Collections.synchronizedList(new ArrayList<>());

		@Override
		public void setOrgIdInThreadLocal(String orgId) {
			if ("org-1".equals(orgId)) {
				firstTaskWaits.countDown();
				try {
					firstTaskGoesOn.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void addFailedAudit(JSONObject inputDO, String taskName, Long gatewayId) {
			failedAudits.add("account " + inputDO.getLong("accountId") + " on gateway " + gatewayId);
		}
	}

	private static JSONObject task(long n) {
		return new JSONObject().put("accountId", n).put("orgId", "org-" + n);
	}

	private static void awaitBlockedOrDone(Thread thread) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (thread.getState() != Thread.State.BLOCKED && thread.getState() != Thread.State.TERMINATED && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
	}

	@Test
	void eachOutcomeHandledAtTheSameTimeIsAuditedForItsOwnTaskAndGateway() throws Exception {
		CustomCliPasswordResetFallback handler = new CustomCliPasswordResetFallback();
		RecordingService service = new RecordingService();
		handler.fallbackCommonService = service;
		JSONObject failed = new JSONObject().put("resetStatus", false).put("isErrorOrException", false);

		Thread first = new Thread(() -> handler.postProcessResult(new AgTaskResultDO(1L, 11L, task(1), failed)));
		first.start();
		assertTrue(service.firstTaskWaits.await(30, TimeUnit.SECONDS));
		Thread second = new Thread(() -> handler.postProcessResult(new AgTaskResultDO(2L, 12L, task(2), failed)));
		second.start();
		awaitBlockedOrDone(second);
		Thread third = new Thread(() -> handler.handleTaskExecutionError(new AgTaskDataObject(13L, "PasswordResetCustomCli", task(3))));
		third.start();
		awaitBlockedOrDone(third);
		service.firstTaskGoesOn.countDown();
		first.join(30000);
		second.join(30000);
		third.join(30000);

		List<String> audits = new ArrayList<>(service.failedAudits);
		Collections.sort(audits);
		assertEquals(List.of("account 1 on gateway 11", "account 2 on gateway 12", "account 3 on gateway 13"), audits);
	}
}
