/*
 * Runs a verified result and an execution error through one CustomCliPasswordVerifyFallback at the
 * same time and checks that each audit keeps its own account, gateway and status. The first task
 * is held inside the handler until the second is blocked or done.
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
 * The one handler instance that the gateway hands every PasswordVerifyCustomCli outcome to; its
 * common service records which task and status each audit was written for.
 */
class CustomCliPasswordVerifyFallbackTest {

	@Test
	void aResultAndAnErrorHandledAtTheSameTimeAreEachAuditedForTheirOwnTask() throws Exception {
		CustomCliPasswordVerifyFallback handler = new CustomCliPasswordVerifyFallback();
		// Records verify success and failure audits in the same form, each with account, gateway
		// and status.
		HeldFirstTaskService service = HeldFirstTaskService.recordingVerifyAudits();
		handler.fallbackCommonService = service;
		// A syncStatus of 1 with no error; the audit is expected to carry that status.
		JSONObject verified = new JSONObject().put("syncStatus", 1).put("isErrorOrException", false);

		Thread first = new Thread(() -> handler.postProcessResult(new AgTaskResultDO(1L, 11L, task(1), verified)));
		first.start();
		assertTrue(service.firstTaskWaits.await(30, TimeUnit.SECONDS));
		// The error for task 2 is expected to be audited with status 2.
		Thread second = startBehindTheFirst(() -> handler.handleTaskExecutionError(new AgTaskDataObject(12L, "PasswordVerifyCustomCli", task(2))));

		// The audits are sorted because the finishing order is not fixed.
		assertEquals(List.of("account 1 on gateway 11 with status 1", "account 2 on gateway 12 with status 2"), service.sortedAuditsOnceDone(first, second));
	}
}
