package com.adventnet.passtrix.appgateway.postprocessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * For tests of one post-processor instance handling several outcomes at the same time: the first
 * task (org id "org-1") is held where its org id is set until the test lets it go on, and the
 * audit methods that a test overrides record into {@link #audits} which task each was written for.
 */
public class HeldFirstTaskService extends AGFallbackCommonService {

	public final CountDownLatch firstTaskWaits = new CountDownLatch(1);
	public final CountDownLatch firstTaskGoesOn = new CountDownLatch(1);
	public final List<String> audits = Collections.synchronizedList(new ArrayList<>());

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

	/** One that records the verify audits, each with its account, gateway and sync status. */
	public static HeldFirstTaskService recordingVerifyAudits() {
		return new HeldFirstTaskService() {
			@Override
			public void verifySuccessAudit(JSONObject inputDO, String taskName, Long gatewayId, int status) {
				audits.add("account " + inputDO.getLong("accountId") + " on gateway " + gatewayId + " with status " + status);
			}

			@Override
			public void addVerifyFailedAudit(JSONObject inputDO, Long gatewayId, int status) {
				audits.add("account " + inputDO.getLong("accountId") + " on gateway " + gatewayId + " with status " + status);
			}
		};
	}

	/** Task n: account n of org "org-n". */
	public static JSONObject task(long n) {
		return new JSONObject().put("accountId", n).put("orgId", "org-" + n);
	}

	/** Starts the outcome after the held first task, and waits until it waits for the lock or is done. */
	public static Thread startBehindTheFirst(Runnable outcome) throws InterruptedException {
		Thread thread = new Thread(outcome);
		thread.start();
		long end = System.currentTimeMillis() + 30000;
		while (thread.getState() != Thread.State.BLOCKED && thread.getState() != Thread.State.TERMINATED && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		return thread;
	}

	/** Lets the first task go on, waits for every thread and gives the audits in sorted order. */
	public List<String> sortedAuditsOnceDone(Thread... threads) throws InterruptedException {
		firstTaskGoesOn.countDown();
		for (Thread thread : threads) {
			thread.join(30000);
		}
		List<String> sorted = new ArrayList<>(audits);
		Collections.sort(sorted);
		return sorted;
	}
}
