/*
 * Runs three PasswordResetCustomCli outcomes through one CustomCliPasswordResetFallback at the
 * same time and checks that each failed audit names its own account and gateway.
 * HeldFirstTaskService holds the first task inside the handler. The second and third tasks start
 * only once each is blocked behind it or finished, and then all three are released and joined.
 */
package com.adventnet.passtrix.appgateway.postprocessor.cli;

import static com.adventnet.passtrix.appgateway.postprocessor.HeldFirstTaskService.startBehindTheFirst;
import static com.adventnet.passtrix.appgateway.postprocessor.HeldFirstTaskService.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.appgateway.postprocessor.HeldFirstTaskService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The one handler instance that the gateway hands every PasswordResetCustomCli outcome to; its
 * common service records which task each failed audit was written for.
 */
class CustomCliPasswordResetFallbackTest {

	@Test
	void eachOutcomeHandledAtTheSameTimeIsAuditedForItsOwnTaskAndGateway() throws Exception {
		CustomCliPasswordResetFallback handler = new CustomCliPasswordResetFallback();
		HeldFirstTaskService service = new HeldFirstTaskService() {
			@Override
			public void addFailedAudit(JSONObject inputDO, String taskName, Long gatewayId) {
				audits.add("account " + inputDO.getLong("accountId") + " on gateway " + gatewayId);
			}
		};
		handler.fallbackCommonService = service;
		// A reset that failed without an error, which goes to the overridden addFailedAudit.
		JSONObject failed = new JSONObject().put("resetStatus", false).put("isErrorOrException", false);

		Thread first = new Thread(() -> handler.postProcessResult(new AgTaskResultDO(1L, 11L, task(1), failed)));
		first.start();
		// Once this returns, the first thread is held where its org id is set.
		assertTrue(service.firstTaskWaits.await(30, TimeUnit.SECONDS));
		Thread second = startBehindTheFirst(() -> handler.postProcessResult(new AgTaskResultDO(2L, 12L, task(2), failed)));
		// An execution error for task 3 on gateway 13 is expected to be audited the same way as a
		// failed result.
		Thread third = startBehindTheFirst(() -> handler.handleTaskExecutionError(new AgTaskDataObject(13L, "PasswordResetCustomCli", task(3))));

		// The audits are sorted because threads finish in any order; a pair such as account 1 on
		// gateway 12 would mean one outcome's data reached another's audit.
		assertEquals(List.of("account 1 on gateway 11", "account 2 on gateway 12", "account 3 on gateway 13"), service.sortedAuditsOnceDone(first, second, third));
	}
}
