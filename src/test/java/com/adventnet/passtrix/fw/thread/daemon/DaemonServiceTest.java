/*
 * Exercises DaemonService with a job whose sub-jobs are plain strings and a runnable that records
 * what it ran. The service runs on its own thread and takes jobs from its queue. The tests check
 * that it skips sub-jobs the job calls invalid or already completed, and that it gives each
 * remaining sub-job to a runnable that sees the job as its parent. Each test stops the service by
 * interrupting its thread.
 */
package com.adventnet.passtrix.fw.thread.daemon;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class DaemonServiceTest {

	/**
	 * Always valid and never completed as a whole; a sub-job is invalid when it starts with
	 * "invalid" and completed when it is listed in done.
	 */
	static class Job extends DaemonService.DaemonInputDataType<String> {
		final List<String> subJobs;
		final List<String> done;

		Job(List<String> subJobs, List<String> done) {
			this.subJobs = subJobs;
			this.done = done;
		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public boolean isCompleted() {
			return false;
		}

		@Override
		public Iterator<String> getSubJobsData() {
			return subJobs.iterator();
		}

		@Override
		public long getSubJobsCount() {
			return subJobs.size();
		}

		@Override
		public boolean isSubJobValid(String data) {
			return !data.startsWith("invalid");
		}

		@Override
		public boolean isSubJobCompleted(String data) {
			return done.contains(data);
		}
	}

	@Test
	void runsEachPendingSubJobOnceWithItsJob() throws Exception {
		ConcurrentHashMap<String, Object> ranWithParent = new ConcurrentHashMap<>();
		CountDownLatch ran = new CountDownLatch(2);
		DaemonService<Job, String, DaemonService.DaemonRunnable<String>> service = new DaemonService<>(() -> new DaemonService.DaemonRunnable<String>() {
			@Override
			public void runDaemon() {
				// merge stores the parent job on the first run of a sub-job and "twice" on any
				// later run, so a repeated sub-job fails the equality checks below.
				ranWithParent.merge(data, getParentJobReferenceDetails(), (a, b) -> "twice");
				ran.countDown();
			}
		}, (byte) 2, (byte) 1, DaemonService.ServiceType.FIFO, true);
		// Of the four sub-jobs, invalid-b is rejected and done-c is already done, so only a and d
		// should run, which matches the latch count of 2.
		Job job = new Job(Arrays.asList("a", "invalid-b", "done-c", "d"), Arrays.asList("done-c"));
		Thread thread = new Thread(service);
		thread.start();
		service.addToQueue(job);
		assertTrue(ran.await(10, TimeUnit.SECONDS));
		// The pause gives an unwanted third run time to show up before the map is checked.
		Thread.sleep(200);
		thread.interrupt();
		assertEquals(2, ranWithParent.size());
		assertEquals(job, ranWithParent.get("a"));
		assertEquals(job, ranWithParent.get("d"));
	}

	@Test
	void fastCompletionStartsTheSmallestWaitingJobFirst() throws Exception {
		List<String> order = new CopyOnWriteArrayList<>();
		CountDownLatch ran = new CountDownLatch(4);
		DaemonService<Job, String, DaemonService.DaemonRunnable<String>> service = new DaemonService<>(() -> new DaemonService.DaemonRunnable<String>() {
			@Override
			public void runDaemon() {
				order.add(data);
				ran.countDown();
			}
		}, (byte) 1, (byte) 1, DaemonService.ServiceType.PRIORITY_FOR_FAST_COMPLETION, true);
		// Both jobs are queued before the service thread starts, so the service chooses between
		// them rather than taking whichever arrived first.
		service.addToQueue(new Job(Arrays.asList("big1", "big2", "big3"), Arrays.asList()));
		service.addToQueue(new Job(Arrays.asList("small"), Arrays.asList()));
		Thread thread = new Thread(service);
		thread.start();
		assertTrue(ran.await(10, TimeUnit.SECONDS));
		thread.interrupt();
		// With one sub-job against three, fast-completion priority must run "small" before any
		// "big" sub-job.
		assertEquals("small", order.get(0));
		assertEquals(0, service.getWaitingQueueSize());
	}
}
